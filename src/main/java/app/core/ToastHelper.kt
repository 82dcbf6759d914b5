/*
 * Shows a long-duration Toast centred on screen, with a custom layout from the ad library's
 * resources and the message written into its tv_toast TextView. It takes its context from
 * AdManager2's application, so no Activity is required.
 */
package app.core

import ad.event.AdManager2
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.example.ad_lib.R

/**
 * 展示美观 Toast 的辅助工具，复用自定义布局。
 */
object ToastHelper {
    fun showToast(message: String) {
        val toast = Toast.makeText(
            AdManager2.getApplication(),
            message,
            Toast.LENGTH_LONG
        )
        val view: View =
            LayoutInflater.from(AdManager2.getApplication()).inflate(
                R.layout.wsdk_layout_toast_custom,
                null,
                false
            )
        // The !! throws if the inflated layout has no tv_toast view.
        val textView = view.findViewById<TextView>(R.id.tv_toast)!!
        textView.text = message
        toast.view = view
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
