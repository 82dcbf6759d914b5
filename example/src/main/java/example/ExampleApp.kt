/*
 * Wires an example host app into WCommercialSDK: the Application starts the SDK, the Activity
 * registers a printing callback, and the Activity forwards its lifecycle, activity results and
 * permission results. The Activity also has two methods that ask for an interstitial and a
 * rewarded ad. Every SDK call goes through call, which prints either that it returned or the first
 * stack frame and the throwable that stopped it, so one failing call never stops the ones after
 * it. The callback prints each event the SDK sends back, so a run's output shows the calls in
 * order with whatever the SDK reported.
 */
package example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/** Runs one call of the host app and prints what it gave back, or where and why it stopped. */
fun call(name: String, block: () -> Unit) {
    // Catching Throwable rather than Exception means errors such as a missing class also end up
    // printed, instead of aborting the lifecycle method that made the call.
    try {
        block()
        println("$name -> returned")
    } catch (t: Throwable) {
        // firstOrNull yields null for a throwable with an empty stack trace, which prints as
        // "null" instead of failing.
        println("$name -> stopped at ${t.stackTrace.firstOrNull()}: $t")
    }
}

/** The game's Application: starts the SDK. */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // init runs in Application.onCreate, before any Activity exists, so the SDK is started
        // before registerSDKCallBack and the lifecycle forwards below reach it.
        call("WCommercialSDK.init(application)") { WCommercialSDK.init(this) }
    }
}

/** The game's Activity: registers the callback, passes its lifecycle on and has two ad buttons. */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        call("WCommercialSDK.registerSDKCallBack(activity, callback)") {
            // Each creation of the Activity registers a new PrintingCallback paired with this
            // activity.
            WCommercialSDK.registerSDKCallBack(this, PrintingCallback())
        }
    }

    override fun onResume() {
        super.onResume()
        // Resume is forwarded after super, while pause and destroy below are forwarded before
        // calling super, so each SDK hook runs while the activity is still resumed or not yet
        // destroyed.
        call("WCommercialSDK.onResume(activity)") { WCommercialSDK.onResume(this) }
    }

    override fun onPause() {
        call("WCommercialSDK.onPause(activity)") { WCommercialSDK.onPause(this) }
        super.onPause()
    }

    /**
     * Both button handlers return Unit through call; whether a show succeeded reaches the game
     * only through PrintingCallback.
     */
    fun onInterstitialButton() = call("WCommercialSDK.showInterAd()") { WCommercialSDK.showInterAd() }

    fun onRewardButton() = call("WCommercialSDK.showRewardAd()") { WCommercialSDK.showRewardAd() }

    /**
     * Made public, widening the framework's protected method, so ExampleRun can invoke it
     * directly.
     */
    @Deprecated("Activity API")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first; the request code, result code and possibly null data then go to the
        // SDK unchanged.
        call("WCommercialSDK.onActivityResult($requestCode, $resultCode, data)") {
            WCommercialSDK.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code goes into the printed label; permissions and grant results are
        // passed on unchanged.
        call("WCommercialSDK.onRequestPermissionsResult($requestCode, ...)") {
            WCommercialSDK.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onDestroy() {
        // Unlike onResume and onPause, the SDK's onDestroy takes no activity.
        call("WCommercialSDK.onDestroy()") { WCommercialSDK.onDestroy() }
        super.onDestroy()
    }
}

/** The game's callback: prints each call it receives. */
class PrintingCallback : WCommercialSDKCallBack {
    /**
     * The indent sets callback output apart from the "-> returned" lines that call prints.
     */
    private fun heard(text: String) = println("  callback: $text")
    /**
     * Absent nullable messages print as "null".
     */
    override fun onBannerShowFail(errorMsg: String?) = heard("onBannerShowFail($errorMsg)")
    override fun onBannerShow() = heard("onBannerShow()")
    override fun onInterstitialShowFail(errorMsg: String?, interType: Int) = heard("onInterstitialShowFail($errorMsg, $interType)")
    override fun onInterstitialShow(interType: Int) = heard("onInterstitialShow($interType)")
    override fun onInterstitialClose(interType: Int) = heard("onInterstitialClose($interType)")
    override fun onBannerRemoved() = heard("onBannerRemoved()")
    override fun onCardAdShowFail(errorMsg: String) = heard("onCardAdShowFail($errorMsg)")
    override fun onCardAdShow() = heard("onCardAdShow()")
    override fun onCardAdRemoved() = heard("onCardAdRemoved()")
    override fun onReviewTriggerFail(errorMsg: String) = heard("onReviewTriggerFail($errorMsg)")
    override fun onBMSConfigCallBack(success: Boolean, msg: String?) = heard("onBMSConfigCallBack($success, $msg)")
    override fun onAdjustCallBack(success: Boolean) = heard("onAdjustCallBack($success)")
    override fun onFbCancel() = heard("onFbCancel()")
    override fun onFbError(errorMessage: String) = heard("onFbError($errorMessage)")
    override fun onFbSuccess(faceBookInfo: FaceBookInfo) = heard("onFbSuccess($faceBookInfo)")
    override fun onFCMTokenCallBack(success: Boolean, token: String?, errorMessage: String?) =
        heard("onFCMTokenCallBack($success, $token, $errorMessage)")
    override fun onShareCallBack(success: Boolean, msg: String?) = heard("onShareCallBack($success, $msg)")
    override fun onRewardVideoShow(rewardVideoType: Int) = heard("onRewardVideoShow($rewardVideoType)")
    override fun onRewardVideoShowFail(errorMessage: String?, rewardVideoType: Int) =
        heard("onRewardVideoShowFail($errorMessage, $rewardVideoType)")
    override fun onRewardVideoClose(rewardVideoType: Int) = heard("onRewardVideoClose($rewardVideoType)")
    override fun onRewardVideoFinish(rewardVideoType: Int) = heard("onRewardVideoFinish($rewardVideoType)")
    /**
     * Product and purchase lists print as counts only, and onPurchaseSuccess prints just the
     * product id.
     */
    override fun onProductsFetched(products: List<ProductInfo>) = heard("onProductsFetched(${products.size} products)")
    override fun onPurchaseSuccess(purchase: PurchaseInfo) = heard("onPurchaseSuccess(${purchase.product})")
    override fun onPurchaseFail(productId: String, responseCode: Int, debugMessage: String, msg: String) =
        heard("onPurchaseFail($productId, $responseCode, $debugMessage, $msg)")
    override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) =
        heard("onPurchasedProductsFetched($productType, ${purchases.size})")
}
