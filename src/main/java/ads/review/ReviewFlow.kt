/*
 * Asks Google Play for the in-app review flow and falls back to the app's store page when
 * requesting or launching that flow fails. requestReview gets a ReviewInfo asynchronously, and its
 * completion handler launches the flow only on success. Failure listeners on both tasks log the
 * error and call openStorePage. openStorePage builds an intent from decoded strings plus the
 * package name, and if starting it throws, it reports the failure through AdManager2's callback.
 */
package ads.review

import decoder.StringDecoder
import ad.event.AdManager2
import app.core.AppLog
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewFlow {
    @JvmStatic
    fun requestReview(activity: Activity) {
        val reviewManager = ReviewManagerFactory.create(activity)
        val request = reviewManager.requestReviewFlow()
        // A Play task calls its complete listener on failure as well, but launchReviewFlow ignores
        // unsuccessful tasks, so the store page is opened only from the failure listener.
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            launchReviewFlow(reviewManager, activity, task)
        }
        request.addOnFailureListener { e: Exception ->
            onRequestFlowFailed(activity, e)
        }
    }

    private fun launchReviewFlow(
        reviewManager: ReviewManager,
        activity: Activity, task: Task<ReviewInfo>
    ) {
        if (task.isSuccessful) {
            val reviewInfo = task.result
            val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { task1: Task<Void?> ->
                onLaunchFlowComplete(
                    task1
                )
            }
            flow.addOnFailureListener { e: Exception ->
                onLaunchFlowFailed(
                    activity,
                    e
                )
            }
        }
    }

    private fun onRequestFlowFailed(activity: Activity, e: Exception) {
        AppLog.log(StringDecoder.decode("", "") + e.localizedMessage)
        openStorePage(activity)
    }

    /**
     * Failures are handled by onLaunchFlowFailed, so this only logs success.
     */
    private fun onLaunchFlowComplete(task: Task<Void?>) {
        if (task.isSuccessful) {
            AppLog.log(StringDecoder.decode("", ""))
        }
    }

    @JvmStatic
    fun openStorePage(activity: Activity) {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        try {
            val intent = Intent(StringDecoder.decode("", ""))
            intent.data = Uri.parse(StringDecoder.decode("", "") + activity.packageName)
            // Limiting the intent to one package makes startActivity throw when that package can't
            // handle it, which lands in the catch below.
            intent.setPackage(StringDecoder.decode("", ""))
            activity.startActivity(intent)
        } catch (e: Exception) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", "") + e.localizedMessage)
            AdManager2.callback?.onReviewTriggerFail(StringDecoder.decode("", ""))
        }
    }

    private fun onLaunchFlowFailed(activity: Activity, e: Exception) {
        AppLog.log(StringDecoder.decode("", "") + e.localizedMessage)
        openStorePage(activity)
    }
}
