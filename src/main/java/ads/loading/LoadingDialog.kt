/*
 * Builds a loading dialog that can't be cancelled, shows the library layout in a centered window
 * with half-dimmed background, and defaults to the library loading style.
 */
package ads.loading

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import com.example.ad_lib.R

class LoadingDialog : Dialog {
    @JvmOverloads
    constructor(activity: Activity, style: Int = R.style.loading_dialog) : super(activity, style) {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.wsdk_loading_dialog)

        window!!.attributes.gravity = Gravity.CENTER
        window!!.attributes.dimAmount = 0.5f
    }
}
