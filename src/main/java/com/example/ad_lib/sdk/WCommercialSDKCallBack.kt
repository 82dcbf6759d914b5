/*
 * Defines the callback contract that the host implements and passes to registerSDKCallBack,
 * through which ad display, failure and close events are reported, along with login, token, share,
 * config and billing results. Every member except onAdjustCallBack, which has an empty default
 * body, is abstract and must be overridden. Interstitial callbacks default their type argument to
 * 2 and reward-video callbacks to 1, so callers may omit it. Failure messages for banner,
 * interstitial and reward ads are nullable, while card and review failures take a non-null String.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

interface WCommercialSDKCallBack {

    /***
     * 根据用户广告行为处理的事件回调
     */

    //----------------------------BANNER-----------------
    /***
     * banner广告展示失败
     * @param errorMsg Error msg
     */
    fun onBannerShowFail(errorMsg: String?)

    /**
     * Banner show
     *
     */
    fun onBannerShow()

    /**
     * Kotlin applies the default of 2 at the call site, and overriding implementations inherit it
     * and may not redeclare it.
     */
    fun onInterstitialShowFail(errorMsg: String?, interType:Int = 2)

    /*
    * 插屏广告展示
    */
    fun onInterstitialShow(interType :Int = 2)

    fun onInterstitialClose( interType :Int = 2)

    /**
     * banner广告销毁
     */
    fun onBannerRemoved()

    // ============================
    //---------------CARD-----------
    fun onCardAdShowFail(errorMsg: String)
    /**
     * Card展示
     */
    fun onCardAdShow()
    /**
     * This has no argument, so an implementer cannot tell from the call which card was removed.
     */
    fun onCardAdRemoved()

    /**
     * Unlike the ad failure callbacks, this message is non-null.
     */
    fun onReviewTriggerFail(errorMsg: String)
    //----------------------------BMS-------------------
    /** 点金配置的回调 */
    fun onBMSConfigCallBack(success: Boolean, msg: String?)

    /**
     * Adjust回调
     * @param success
     */
    fun onAdjustCallBack(success: Boolean) {

    }

    // =============================
    //---------------FACEBOOK---------------------------------------
    fun onFbCancel()

    /***
     * 错误信息
     * @param errorMessage 提示语
     */
    fun onFbError(errorMessage: String)

    /***
     * 登录成功信息
     * @param faceBookInfo
     */
    fun onFbSuccess(faceBookInfo: FaceBookInfo)


    /**
     *  FireBase Messaging Token
     * @param success
     * @param token
     * @param errorMessage
     */
    fun onFCMTokenCallBack(success: Boolean, token: String?, errorMessage: String?)

    /**
     * 分享回调
     */
    fun onShareCallBack(success: Boolean, msg: String?)

    /**
     * 激励视频展示
     *
     */
    fun onRewardVideoShow(rewardVideoType: Int = 1)

    /**
     * The message may be null, and the type defaults to 1 like the other reward-video callbacks.
     */
    fun onRewardVideoShowFail(errorMessage: String?, rewardVideoType: Int = 1)

    fun onRewardVideoClose(rewardVideoType: Int = 1)

    /**
     * reward播放完成
     */
    fun onRewardVideoFinish(rewardVideoType: Int = 1)
    //---------------SUBSCRIPTION---------------------------------------

    /**
     * 商品列表获取回调
     *
     */
    fun onProductsFetched(products: List<ProductInfo>)

    fun onPurchaseSuccess(purchase: PurchaseInfo)

    /**
     * Reports the failing product id together with a numeric response code and two separate
     * message strings.
     */
    fun onPurchaseFail(productId: String, responseCode: Int, debugMessage: String, msg: String)

    /**
     * The ProductType argument tags which kind of product the purchase list holds.
     */
    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)
}
