/*
 * Exercises WCommercialSDK.requestReview and the three vibration entry points under Robolectric.
 * Before each test, SdkState is reset and marked initialized, and a RecordingCallback is installed
 * as AdManager2.callback so the tests can assert which host notifications arrive.
 */
package device

import ad.event.AdManager2
import android.app.Activity
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.android.play.core.review.ReviewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.RecordingCallback
import testsupport.SdkState

/** The in-app review (Play review stand-in, store page fallback) and the vibration calls. */
@RunWith(RobolectricTestRunner::class)
class ReviewVibrationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cb = RecordingCallback()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // reset must run before initialized, because reset puts static fields back to their
        // first-seen values and would undo what initialized sets.
        SdkState.reset()
        SdkState.initialized(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdManager2.callback = cb
    }

    private fun review() {
        WCommercialSDK.requestReview(activity)
        // Idling runs everything queued on the main looper, so the review outcome has reached its
        // handlers before the caller reads the started intents or the callback.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun requestReview() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = ReviewManager.PLAY_STORE_PACKAGE })
        review()
        // With the Play Store package installed, the review flow starts exactly one activity. The
        // next assert proves no store-page intent followed, and the callback stays silent.
        assertEquals(ReviewManager.ACTION_REVIEW, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(emptyList<String>(), cb.calls)
    }

    @Test
    fun failedReviewOpensStorePageOrTellsHost() {
        review() // no Play Store: the request fails
        assertEquals(Uri.parse(activity.packageName), shadowOf(activity).nextStartedActivity.data) // prefix hidden
        assertEquals(emptyList<String>(), cb.calls)
        // Once checkActivities is on, starting an activity that nothing resolves throws. The store
        // page therefore cannot open, and the failure goes to the host instead.
        shadowOf(app).checkActivities(true) // nothing opens the store page
        review()
        assertEquals(listOf("onReviewTriggerFail()"), cb.calls)
    }

    /** Stop: the vibrator service's name is hidden; getSystemService("") is null (VibrationHelper.kt:17, 28, 39). */
    @Test
    fun vibrationStopsAtHiddenServiceName() {
        for (job in listOf({ WCommercialSDK.vibrate(50L) }, { WCommercialSDK.vibrate(longArrayOf(0, 50), -1) },
            { WCommercialSDK.vibrateCancel() })) {
            // Each job must throw a NullPointerException whose top frame is in VibrationHelper,
            // which shows the failure comes from that helper and not from the SDK facade.
            val stop = assertThrows(NullPointerException::class.java) { job() }
            assertEquals("app.core.VibrationHelper", stop.stackTrace[0].className)
        }
    }
}
