/*
 * Drives the example app once under Robolectric. The Config makes ExampleApplication the app, so
 * WCommercialSDK.init runs first; setup takes ExampleActivity through create, start and resume.
 * Both buttons are then pressed, the main looper is drained so posted SDK work runs, one activity
 * result and one permission result are forwarded, and the activity is finally paused, stopped and
 * destroyed.
 */
package example

import android.app.Activity
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Android's part, under Robolectric: starts the example app, opens its Activity, presses both buttons, closes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleRun {
    @Test
    fun run() {
        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val activity = controller.get()
        activity.onInterstitialButton()
        activity.onRewardButton()
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("DEPRECATION")
        activity.onActivityResult(64206, Activity.RESULT_CANCELED, null)
        activity.onRequestPermissionsResult(999, arrayOf("android.permission.POST_NOTIFICATIONS"), intArrayOf(0))
        controller.pause().stop().destroy()
    }
}
