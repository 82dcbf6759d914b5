/*
 * Implements WCommercialSDKCallBack for tests by turning every host notification into a string in
 * calls, so a test can compare the whole sequence with one assertEquals. Arguments are joined with
 * ", " using their toString, so null shows as "null" and a call with no arguments as "name()". The
 * Facebook, product and purchase callbacks also keep their object in a field, for checks the
 * string cannot express.
 */
package testsupport

import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/** The host's callback: records each call as "name(args)". */
class RecordingCallback : WCommercialSDKCallBack {
    /**
     * Kept in call order. Tests compare it with exact strings, so any change in formatting breaks
     * them.
     */
    val calls = mutableListOf<String>()
    var lastFaceBookInfo: FaceBookInfo? = null
    var lastProducts: List<ProductInfo>? = null
    var lastPurchase: PurchaseInfo? = null

    /**
     * For example, record("onFbCancel") gives "onFbCancel()", and record("onShareCallBack", true,
     * null) gives "onShareCallBack(true, null)".
     */
    private fun record(name: String, vararg args: Any?) {
        calls += "$name(${args.joinToString(", ")})"
    }

    /**
     * Drops the argument part, for calls whose arguments print whole objects, such as onFbSuccess.
     */
    fun names() = calls.map { it.substringBefore('(') }

    override fun onBannerShowFail(errorMsg: String?) = record("onBannerShowFail", errorMsg)
    override fun onBannerShow() = record("onBannerShow")
    override fun onInterstitialShowFail(errorMsg: String?, interType: Int) = record("onInterstitialShowFail", errorMsg, interType)
    override fun onInterstitialShow(interType: Int) = record("onInterstitialShow", interType)
    override fun onInterstitialClose(interType: Int) = record("onInterstitialClose", interType)
    override fun onBannerRemoved() = record("onBannerRemoved")
    override fun onCardAdShowFail(errorMsg: String) = record("onCardAdShowFail", errorMsg)
    override fun onCardAdShow() = record("onCardAdShow")
    override fun onCardAdRemoved() = record("onCardAdRemoved")
    override fun onReviewTriggerFail(errorMsg: String) = record("onReviewTriggerFail", errorMsg)
    /**
     * A null msg prints as "null" while an empty one leaves nothing after the comma, which is how
     * tests tell onBMSConfigCallBack(false, null) from onBMSConfigCallBack(false, ).
     */
    override fun onBMSConfigCallBack(success: Boolean, msg: String?) = record("onBMSConfigCallBack", success, msg)
    override fun onAdjustCallBack(success: Boolean) = record("onAdjustCallBack", success)
    override fun onFbCancel() = record("onFbCancel")
    override fun onFbError(errorMessage: String) = record("onFbError", errorMessage)
    override fun onFbSuccess(faceBookInfo: FaceBookInfo) {
        lastFaceBookInfo = faceBookInfo
        record("onFbSuccess", faceBookInfo)
    }
    override fun onFCMTokenCallBack(success: Boolean, token: String?, errorMessage: String?) =
        record("onFCMTokenCallBack", success, token, errorMessage)
    override fun onShareCallBack(success: Boolean, msg: String?) = record("onShareCallBack", success, msg)
    override fun onRewardVideoShow(rewardVideoType: Int) = record("onRewardVideoShow", rewardVideoType)
    override fun onRewardVideoShowFail(errorMessage: String?, rewardVideoType: Int) =
        record("onRewardVideoShowFail", errorMessage, rewardVideoType)
    override fun onRewardVideoClose(rewardVideoType: Int) = record("onRewardVideoClose", rewardVideoType)
    override fun onRewardVideoFinish(rewardVideoType: Int) = record("onRewardVideoFinish", rewardVideoType)
    override fun onProductsFetched(products: List<ProductInfo>) {
        // Copies the list so later changes by the caller cannot alter what the test reads; only
        // the size goes into calls.
        lastProducts = products.toList()
        record("onProductsFetched", products.size)
    }
    override fun onPurchaseSuccess(purchase: PurchaseInfo) {
        lastPurchase = purchase
        // Only the product goes into the string; the full PurchaseInfo stays in lastPurchase.
        record("onPurchaseSuccess", purchase.product)
    }
    override fun onPurchaseFail(productId: String, responseCode: Int, debugMessage: String, msg: String) =
        record("onPurchaseFail", productId, responseCode, debugMessage, msg)
    /**
     * Records the product type and the number of purchases, not the purchases themselves.
     */
    override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) =
        record("onPurchasedProductsFetched", productType, purchases.size)
}
