/*
 * Covers the push side of the SDK: FCM token delivery to the host, the notification path started
 * by initFirebaseMessage, and data messages handed to WorkManager. Each test resets and
 * initializes the SDK and records host callbacks through RecordingCallback. Several steps are
 * expected to throw, and the assertions check both where the exception came from and what had
 * already happened before it.
 */
package push

import ad.event.AdManager2
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.ad_lib.firebase.MyFirebaseMessagingService
import com.example.ad_lib.firebase.MyWorker
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.RecordingCallback
import testsupport.SdkState

/** FCM token, the launch intent kept for notifications, and push messages reaching MyFirebaseMessagingService. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cb = RecordingCallback()

    @Before
    fun setUp() {
        SdkState.reset()
        SdkState.initialized(app)
        AdManager2.callback = cb
    }

    /**
     * Builds and creates a new MyFirebaseMessagingService on each call, so its onCreate has run
     * before onNewToken or onMessageReceived is invoked.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    @Test
    fun fcmToken() {
        WCommercialSDK.requestFCMToken()
        shadowOf(Looper.getMainLooper()).idle()
        // The first callback must carry the token Firebase returns after idling, so the expected
        // string is built from it instead of a fixed value.
        val token = FirebaseMessaging.getInstance().token.result
        // A failed token request, as the listener requestFCMToken registers hears it.
        AdManager2.onFcmTokenResult(true, Tasks.forException(IOException("SERVICE_NOT_AVAILABLE")))
        // The service forwards a new token to the host as a successful callback, which gives the
        // third recorded call.
        service().onNewToken("fresh")
        assertEquals(listOf("onFCMTokenCallBack(true, $token, null)",
            "onFCMTokenCallBack(false, null, SERVICE_NOT_AVAILABLE)", "onFCMTokenCallBack(true, fresh, null)"), cb.calls)
    }

    @Test
    fun notificationMessage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val launch = Intent(app, Activity::class.java)
        WCommercialSDK.initFirebaseMessage(activity, launch)
        // Advancing 1799 ms leaves the delayed permission request pending; the next single
        // millisecond reaches 1800 ms and runs it.
        ShadowLooper.idleMainLooper(1799, TimeUnit.MILLISECONDS)
        // Stop after the delay: the permission's name is hidden, requestPermissions([""]) refuses (AdManager2.kt:654).
        val stop = assertThrows(IllegalArgumentException::class.java) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        }
        // Frame 1 is checked, not frame 0, because the throwing call sits inside the platform
        // method that requestNotificationPermission calls.
        assertEquals("requestNotificationPermission", stop.stackTrace[1].methodName)
        shadowOf(Looper.getMainLooper()).idle()
        WCommercialSDK.onRequestPermissionsResult(999, arrayOf(""), intArrayOf(-1)) // only logs
        assertEquals(emptyList<String>(), cb.calls) // the token fetched there is not the host's

        val message = RemoteMessage("sender", null, RemoteMessage.Notification("Title", "Body"))
        // Stop: the notification service's name is hidden (MyFirebaseMessagingService.kt:63) ...
        assertThrows(NullPointerException::class.java) { service().onMessageReceived(message) }
        // ... after the content intent was made from the kept launch intent.
        val pending = PendingIntent.getActivity(app, 0, launch, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        // With FLAG_NO_CREATE, getActivity returns a PendingIntent only if one matching launch
        // already exists, so a non-null result proves the service registered its content intent.
        val saved = shadowOf(pending).savedIntent
        // filterEquals ignores flags, so the flag check is separate: the saved intent must also
        // carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(launch.filterEquals(saved) && saved.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun dataMessageRunsMyWorker() {
        // Sets WorkManager up as at process start, which the service needs to enqueue MyWorker and
        // the query below needs to find it.
        SdkState.startAndroidxInitializers()
        service().onMessageReceived(RemoteMessage("sender", mapOf("k" to "v"), null))
        // single() also asserts that exactly one work item carries MyWorker's class name as its
        // tag.
        fun state() = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker::class.java.name).get().single().state
        // The worker finishes off the test thread, so the test polls for up to 30 s, sleeping 20
        // ms per round. On timeout, the assertion below fails with the last state seen.
        val deadline = System.currentTimeMillis() + 30_000
        while (!state().isFinished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle() // WorkManager reports the Worker's end on the main thread
            Thread.sleep(20)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state())
    }
}
