/*
 * Drives Facebook login and the share flows through WCommercialSDK and checks what reaches the
 * host. Each test installs a new activity as AdManager2.currentActivity and reads the intent the
 * SDK started for a result. It then feeds a result back through WCommercialSDK.onActivityResult
 * with that intent's request code, which is how login and share outcomes turn into
 * RecordingCallback entries. Login success is checked in two halves because the profile parse
 * throws before the later steps run.
 */
package social

import ad.event.AdManager2
import ad.login.facebook.FacebookLoginHelper.FbInfoCallback
import ad.login.facebook.ProfileResponseCallback
import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_FIRST_USER
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.share.widget.ShareDialog
import java.lang.ref.SoftReference
import org.junit.Assert.assertEquals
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

/** Facebook login and sharing, from WCommercialSDK through the Facebook stand-in and the activity results. */
@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    private val cb = RecordingCallback()
    private lateinit var activity: Activity
    /**
     * Uses the reserved .invalid domain, which never resolves. It serves as both the picture URL
     * and the shared link, so assertions can match it in either place.
     */
    private val url = "https://pic.invalid/42.png"

    @Before
    fun setUp() {
        SdkState.reset()
        SdkState.initialized(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK starts its login and share activities from this reference, and the assertions
        // read results from this same activity, so it must be set before any SDK call.
        AdManager2.currentActivity = SoftReference(activity)
        AdManager2.callback = cb
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Each call removes the oldest intent started for a result, so a test must read intents in the
     * order they were started.
     */
    private fun started() = shadowOf(activity).nextStartedActivityForResult

    @Test
    fun loginFB() {
        WCommercialSDK.loginFB()
        val login = started()
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.action)
        val user = Intent().putExtra(LoginManager.EXTRA_USER_ID, "42").putExtra(LoginManager.EXTRA_USER_NAME, "Ann")
            .putExtra(LoginManager.EXTRA_PICTURE_URL, url)
        WCommercialSDK.onActivityResult(login.requestCode, RESULT_OK, user)
        // Stop: the profile's keys are hidden, so optJSONObject("") is null and cast (FacebookLoginHelper.kt:99).
        val stop = assertThrows(NullPointerException::class.java) { idle() }
        // A top frame of parseProfileResponse places the exception in profile parsing, after the
        // login result was accepted.
        assertEquals("parseProfileResponse", stop.stackTrace[0].methodName)

        // Behind it: the avatar request for the profile the Graph gave (the avatar's keys are hidden too: it fails).
        val info = FaceBookInfo("42", "Ann", url)
        // Rebuilds the request the login path sends next, with the same callback chain, so the
        // success path can run on its own.
        GraphRequest(AccessToken.getCurrentAccessToken(), "/42", Bundle(), HttpMethod.GET,
            ProfileResponseCallback(FbInfoCallback(info))).executeAsync()
        idle()
        // Only onFbSuccess is recorded. The info the host receives and the info the SDK keeps both
        // equal the given profile, so the failed avatar request changed none of its fields.
        assertEquals(listOf("onFbSuccess"), cb.names())
        assertEquals(info, cb.lastFaceBookInfo)
        assertEquals(info, WCommercialSDK.getFaceBookInfo())
    }

    @Test
    fun loginCancelAndError() {
        WCommercialSDK.loginFB()
        // RESULT_CANCELED becomes onFbCancel. RESULT_FIRST_USER (1), being neither OK nor cancel,
        // becomes onFbError with that code in its message.
        WCommercialSDK.onActivityResult(LoginManager.REQUEST_CODE, RESULT_CANCELED, null)
        WCommercialSDK.loginFB()
        WCommercialSDK.onActivityResult(LoginManager.REQUEST_CODE, RESULT_FIRST_USER, null)
        assertEquals(listOf("onFbCancel()", "onFbError(Login failed, result code 1)"), cb.calls)
    }

    @Test
    fun shareMessage() {
        // The send intent's action, text key and app package names are hidden ("").
        WCommercialSDK.shareMessage("Hi", url, ShareMethod.Type_System)
        val direct = started()
        // The system share is started with request code 999999; a later result for that code is
        // what gets reported as onShareCallBack.
        assertEquals(999999, direct.requestCode)
        assertEquals("Hi\n$url", direct.intent.getStringExtra(""))
        WCommercialSDK.shareMessage("Hi", url, ShareMethod.Type_WhatsApp) // the app is not installed: a chooser
        // With no target app installed, the SDK wraps the send intent in ACTION_CHOOSER, so the
        // text is read from the chooser's EXTRA_INTENT.
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val inner = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Hi\n$url", inner.getStringExtra(""))
        // The result for 999999 with RESULT_OK gives the only recorded success; starting either
        // share recorded nothing.
        WCommercialSDK.onActivityResult(999999, RESULT_OK, null)
        assertEquals(listOf("onShareCallBack(true, null)"), cb.calls)
    }

    @Test
    fun shareFacebook() {
        WCommercialSDK.shareMessage("Hi", url, ShareMethod.Type_FaceBook)
        val dialog = started()
        assertEquals(ShareDialog.ACTION_SHARE, dialog.intent.action)
        assertEquals(url, dialog.intent.getStringExtra(ShareDialog.EXTRA_CONTENT_URL))
        assertEquals("Hi", dialog.intent.getStringExtra(ShareDialog.EXTRA_QUOTE))
        // RESULT_OK on the dialog's request code reports success and RESULT_CANCELED reports
        // failure, both with a null message.
        WCommercialSDK.onActivityResult(dialog.requestCode, RESULT_OK, null)
        WCommercialSDK.shareMessage("Hi", url, ShareMethod.Type_FaceBook)
        WCommercialSDK.onActivityResult(started().requestCode, RESULT_CANCELED, null)
        assertEquals(listOf("onShareCallBack(true, null)", "onShareCallBack(false, null)"), cb.calls)
        // A failed dialog falls back to the system share.
        WCommercialSDK.shareMessage("Hi", url, ShareMethod.Type_FaceBook)
        // RESULT_FIRST_USER counts as a dialog failure. The SDK then starts the system share with
        // code 999999 and the text joined by a newline.
        WCommercialSDK.onActivityResult(started().requestCode, RESULT_FIRST_USER, null)
        val fallback = started()
        assertEquals(999999, fallback.requestCode)
        assertEquals("Hi\n$url", fallback.intent.getStringExtra(""))
    }
}
