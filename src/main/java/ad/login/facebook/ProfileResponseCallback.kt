/*
 * Turns the picture request's response into exactly one call on the LoginInfoCallback. It calls
 * onAvatarFailed for a response error, a missing body or a missing nested value, and otherwise
 * onAvatarLoaded with the extracted string.
 */
package ad.login.facebook

import app.core.AppLog
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import decoder.StringDecoder

class ProfileResponseCallback(infoCallback: FacebookLoginHelper.FbInfoCallback) : GraphRequest.Callback {

    /**
     * Held as the interface type, although the constructor accepts only FbInfoCallback.
     */
    @JvmField
    val callback: FacebookLoginHelper.LoginInfoCallback = infoCallback

    override fun onCompleted(response: GraphResponse) {
        val error = response.error
        if (error != null) {
            callback.onAvatarFailed()
            return
        }

        val jsonObject = response.jsonObject
        if (jsonObject == null) {
            callback.onAvatarFailed()
            return
        } else {
            AppLog.log(StringDecoder.decode("", "") + jsonObject)
        }

        var url: String? = ""
        try {
            // getJSONObject and getString throw when a key is absent or has the wrong type; the
            // catch turns that into onAvatarFailed, so the initial "" never reaches
            // onAvatarLoaded.
            val data = jsonObject.getJSONObject(StringDecoder.decode("", ""))
            url = data.getString(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            callback.onAvatarFailed()
            return
        }
        try {
            AppLog.log(StringDecoder.decode("", "") + url)
        } catch (e: Exception) {
            callback.onAvatarFailed()
            return
        }
        callback.onAvatarLoaded(url)
    }

}
