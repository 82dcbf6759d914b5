/*
 * Runs a Facebook login from an activity and turns the resulting access token into a stored
 * profile. login sets up the SDK, stores a new callbackManager and starts a read-permission login.
 * On success the token passes through onAccessToken to requestProfile, whose asynchronous "me"
 * Graph request ends in parseProfileResponse. That method builds a FaceBookInfo from the id, the
 * name and an optional picture url, then sends a second Graph request for that id, whose
 * ProfileResponseCallback reports back through FbInfoCallback. Both FbInfoCallback outcomes report
 * onFbSuccess and save the profile, so a failed avatar lookup still counts as a successful login.
 */
package ad.login.facebook

import ad.event.AdManager2
import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.core.AppLog
import app.core.FbInfoSerializer
import app.core.PrefsStore
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import decoder.StringDecoder
import org.json.JSONObject

object FacebookLoginHelper {

    /**
     * Replaced on every login call and null until the first one, so a holder of an older value
     * keeps a manager that no new callback is registered on.
     */
    @JvmStatic
    var callbackManager: CallbackManager? = null

    @JvmStatic
    fun login(activity: Activity) {
        try {
            val application: Application = AdManager2.getApplication()

            // The completion lambda only logs through logFacebookState.
            FacebookSdk.sdkInitialize(application) { logFacebookState() }

            // A new manager for each login; the callback registered below is bound to this
            // instance only.
            callbackManager = CallbackManager.Factory.create()
            val permissions: MutableList<String> = ArrayList()
            permissions.add(StringDecoder.decode("", ""))
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
            LoginManager.getInstance()
                .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        onAccessToken(loginResult.accessToken)
                    }

                    override fun onCancel() {
                        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
                        // Cancel and error only notify AdManager2's callback; nothing is written
                        // to PrefsStore.
                        AdManager2.callback?.onFbCancel()
                    }

                    override fun onError(exception: FacebookException) {
                        AppLog.log(StringDecoder.decode("", "") + exception.message)
                        // A message-less exception still passes a non-null string, because the
                        // decoded fallback replaces the null.
                        AdManager2.getCallback()
                            ?.onFbError(exception.message ?: StringDecoder.decode("", ""))
                    }
                })
        } catch (exception: Exception) {
            // A failure during setup is only printed, so no AdManager2 callback fires for it.
            exception.printStackTrace()
        }
    }

    /**
     * Called once the Facebook SDK has finished initializing.
     */
    @JvmStatic
    fun logFacebookState() {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
    }


    @JvmStatic
    fun onAccessToken(accessToken: AccessToken) {
        requestProfile(accessToken)
    }

    @JvmStatic
    fun requestProfile(accessToken: AccessToken) {
        // The lambda runs when the asynchronous request completes and passes the parsed body and
        // the raw response on.
        val request: GraphRequest =
            GraphRequest.newMeRequest(
                accessToken
            ) { jsonObject, response -> parseProfileResponse(jsonObject, response) }
        val bundle: Bundle = Bundle()
        bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        request.parameters = bundle
        request.executeAsync()
    }


    @JvmStatic
    fun parseProfileResponse(jsonObject: JSONObject?, graphResponse: GraphResponse?) {
        // A null body ends the flow silently: no AdManager2 callback, nothing stored.
        if (jsonObject == null) {
            return
        }

        AppLog.log(StringDecoder.decode("", "") + jsonObject)
        val id = jsonObject.optString(StringDecoder.decode("", ""))
        val name = jsonObject.optString(StringDecoder.decode("", ""))
        var urlStr: String? = null
        val picture = jsonObject.optJSONObject(StringDecoder.decode("", "")) as JSONObject
        val pictureData = picture.optJSONObject(StringDecoder.decode("", ""))
        // Without the nested object urlStr stays null, and the profile is built with an empty
        // avatar url.
        if (pictureData != null) {
            urlStr = pictureData.optString(StringDecoder.decode("", ""))
        }
        val faceBookInfo = FaceBookInfo(id, name, urlStr ?: "")


        // The url set here is only provisional; onAvatarLoaded overwrites it.
        val infoCallback = FbInfoCallback(faceBookInfo)

        // With an empty id no second request is sent, so FbInfoCallback never runs and the login
        // is neither reported nor stored.
        if (id != null && id.isNotEmpty()) {
            val requestBundle = Bundle()
            requestBundle.putBoolean(StringDecoder.decode("", ""), false)
            requestBundle.putString(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            requestBundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            requestBundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            // Authenticates with the SDK's current token rather than the token passed to
            // requestProfile, on a path built as "/" + id + a decoded suffix.
            val profilePicRequest = GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id + StringDecoder.decode("", ""),
                requestBundle,
                HttpMethod.GET,
                ProfileResponseCallback(infoCallback)
            )
            AppLog.log(StringDecoder.decode("", "") + profilePicRequest.version)
            // The result arrives later in ProfileResponseCallback.onCompleted, off this call's
            // stack.
            profilePicRequest.executeAsync()
        }

    }

    /**
     * Reports the profile to the SDK callback and stores it, with or without an avatar url.
     */
    class FbInfoCallback(private val info: FaceBookInfo) :
        LoginInfoCallback {
        override fun onAvatarLoaded(avatarUrl: String?) {
            // A null url becomes "", so the stored avatarUrl is never null, even when it replaces
            // a url from the first request.
            info.avatarUrl = if (avatarUrl == null) "" else avatarUrl
            AdManager2.callback?.onFbSuccess(info)
            val serialize = FbInfoSerializer.serialize(info)
            // Both branches write under the same key, so each login overwrites the profile saved
            // before it.
            PrefsStore.getInstance().putString(StringDecoder.decode("", ""), serialize)
        }

        override fun onAvatarFailed() {
            // Keeps whatever avatarUrl the first request supplied.
            AdManager2.callback?.onFbSuccess(info)
            val serialize = FbInfoSerializer.serialize(info)
            PrefsStore.getInstance().putString(StringDecoder.decode("", ""), serialize)
        }

    }


    /**
     * ProfileResponseCallback calls exactly one of these methods for each completed picture
     * request.
     */
    interface LoginInfoCallback {
        fun onAvatarLoaded(avatarUrl: String?)

        fun onAvatarFailed()
    }

}
