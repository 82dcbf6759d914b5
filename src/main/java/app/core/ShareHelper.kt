/*
 * Shares a title and link either through the Facebook share dialog or through a send intent aimed
 * at one app, falling back to the system chooser. share records the method and tracks its code,
 * then branches. Facebook callbacks report to AdManager2.callback and fall back to a system share
 * on error. The host activity must forward its results to onActivityResult, which feeds the
 * Facebook callback manager and reports success for request 999999.
 */
package app.core

import decoder.StringDecoder
import ad.event.AdManager2
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

object ShareHelper {

    /**
     * Holds the method of the latest share call. shareCode and the tracking calls read it.
     */
    var shareMethod: ShareMethod = ShareMethod.Type_System
    var callbackManager: CallbackManager? = null

    /**
     * Recomputed on every read, so it follows later changes to shareMethod.
     */
    val shareCode: Int
        get() = computeShareCode()

    /**
     * Maps each method to a fixed code, e.g. Type_Twitter gives 3. The when has no else, so a new
     * ShareMethod value needs a branch here.
     */
    private fun computeShareCode(): Int {
        return when (shareMethod) {
            ShareMethod.Type_Messenger -> 0
            ShareMethod.Type_WhatsApp -> 1
            ShareMethod.Type_FaceBook -> 2
            ShareMethod.Type_Twitter -> 3
            ShareMethod.Type_System -> 4
        }
    }

    fun share(activity: Activity, title: String, url: String, method: ShareMethod) {
        shareMethod = method
        // Tracked before the share starts, so attempts that later fail are still counted.
        ThinkingTracker.trackNumber(computeShareCode())

        if (method == ShareMethod.Type_FaceBook) {
            shareViaFacebook(activity, title, url)
            return
        }

        val shareIntent = Intent().apply {
            action = StringDecoder.decode("", "")
            putExtra(
                StringDecoder.decode("", ""),
                "$title\n$url"
            )
            type = StringDecoder.decode("", "")
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }

        val packageName = when (method) {
            ShareMethod.Type_Messenger -> StringDecoder.decode("", "")
            ShareMethod.Type_WhatsApp -> StringDecoder.decode("", "")
            ShareMethod.Type_FaceBook -> StringDecoder.decode("", "")
            ShareMethod.Type_Twitter -> StringDecoder.decode("", "")
            ShareMethod.Type_System -> null
        }

        val pm = activity.packageManager
        // Without a target package the intent is sent directly
        var appInstalled = true
        // getPackageInfo throws NameNotFoundException when the app is absent. Other exceptions are
        // not caught here.
        if (packageName != null) {
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            } catch (_: PackageManager.NameNotFoundException) {
                appInstalled = false
            }
        }

        if (appInstalled) {
            try {
                // For Type_System packageName is null, which clears any target so any matching
                // activity can handle the intent.
                shareIntent.setPackage(packageName)
                // 999999 is the request code that onActivityResult checks.
                activity.startActivityForResult(shareIntent, 999999)
            } catch (_: Exception) {
                // If the targeted app cannot take the intent, the chooser is shown instead.
                activity.startActivityForResult(
                    Intent.createChooser(
                        shareIntent,
                        StringDecoder.decode("", "")
                    ), 999999
                )
            }
        } else {
            activity.startActivityForResult(
                Intent.createChooser(
                    shareIntent,
                    StringDecoder.decode("", "")
                ), 999999
            )
        }
    }

    private fun shareViaFacebook(activity: Activity, title: String, url: String) {
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity)
            }
            // Each Facebook share replaces the previous manager, so only the latest dialog gets
            // results through onActivityResult.
            callbackManager = CallbackManager.Factory.create()

            val linkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(title)
                .build()

            ShareDialog(activity).apply {
                registerCallback(callbackManager!!, object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        AppLog.log(StringDecoder.decode("", ""))
                        AdManager2.callback?.onShareCallBack(true, null)
                        // shareCode reads shareMethod, which is Type_FaceBook here unless another
                        // share call changed it in the meantime.
                        ThinkingTracker.trackCount(shareCode)
                    }

                    override fun onCancel() {
                        AppLog.log(StringDecoder.decode("", ""))
                        AdManager2.callback?.onShareCallBack(false, null)
                        ThinkingTracker.trackIntAndText(
                            computeShareCode(),
                            StringDecoder.decode("", "")
                        )
                    }

                    override fun onError(error: FacebookException) {
                        AppLog.log(StringDecoder.decode("", "") + error.message)
                        // Retrying as Type_System overwrites shareMethod and tracks code 4.
                        share(activity, title, url, ShareMethod.Type_System)
                    }
                })
            }.show(linkContent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in SDK setup or while showing the dialog also falls back to the system
            // share.
            share(activity, title, url, ShareMethod.Type_System)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is passed on, whatever its request code. This does nothing before the first
        // Facebook share.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        // Any resultCode counts as success here; resultCode is only logged.
        if (requestCode == 999999) {
            AppLog.log(StringDecoder.decode("", "") + resultCode)
            AdManager2.callback?.onShareCallBack(true, null)
            ThinkingTracker.trackCount(computeShareCode())
        }
    }
}
