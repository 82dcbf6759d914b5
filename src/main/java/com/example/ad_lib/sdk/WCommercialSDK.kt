/*
 * Gives the host app one object through which it shows and hides ads, runs purchases and
 * subscriptions, reads cached config, ad id and stored login data, and triggers vibration, sharing
 * and review. Nearly every method forwards straight to AdManager2, PurchaseManager or a helper, so
 * the shared state lives in those singletons and in PrefsStore preferences. init and
 * registerSDKCallBack act only in the main process. getGaId, loginFB, vibrate(duration) and
 * vibrateCancel check AdManager2.initialized first and, if it is false, log and return early. The
 * host Activity is expected to forward onResume, onPause, onDestroy, permission results and
 * activity results.
 */
package com.example.ad_lib.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.TextUtils
import app.billing.PurchaseManager
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ShareMethod
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import ad.config.AdConfigFetcher
import app.core.AdIdHolder
import app.core.AppLog
import app.core.FbInfoSerializer
import app.core.PrefsStore
import app.core.VibrationHelper
import ad.event.AdManager2
import ad.login.facebook.FacebookLoginHelper
import ads.network.NetworkMonitor
import decoder.StringDecoder

/**
 * Commercial SDK接口类
 *
 */
object WCommercialSDK {

    /**
     * 显示banner广告，使用默认类型0
     */
    fun showBannerAd() {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        // The no-argument overload passes type 0 to the same banner call that showBannerAd(type)
        // uses.
        AdManager2.showBanner(0)
    }

    /**
     * 按指定类型显示banner广告
     */
    fun showBannerAd(type: Int) {
        AdManager2.showBanner(type)
    }

    /**
     * 显示插屏广告
     *
     */
    fun showInterAd() {
        AdManager2.showInterstitial()
    }


    /**
     * 显示激励视频广告
     *
     */
    fun showRewardAd() {
        AdManager2.showRewardVideo();
    }

    /**
     * 隐藏banner广告
     */
    fun hideBannerAd() {
        AdManager2.hideBanner()
    }

    /**
     * 打开控制台日志
     * @param enableLog [Boolean] 是否打开日志,true打开日志，而false关闭日志
     */
    fun setOpenLog(enableLog: Boolean) {
        // Only sets a flag on AdManager2 and takes no other action here.
        AdManager2.debugMode = enableLog
    }

    /**
     * 注册回调，参考[WCommercialSDKCallBack]，仅在主进程中生效
     *
     * @param activity 返回的上下文
     * @param back  回调callback
     */
    fun registerSDKCallBack(activity: Activity, back: WCommercialSDKCallBack) {
        // In any other process the callback is not handed to AdManager2, and only a log line is
        // written.
        if (AdManager2.isMainProcess(activity)) {
            AdManager2.start(activity, back)
        } else {
            AppLog.log(StringDecoder.decode("", ""))
        }
    }

    fun isSplashAdDisable(): Boolean {
        return AdManager2.isSplashAdDisabled()
    }

    fun setSplashAdDisable(disable: Boolean) {
        // Writes the flag into PrefsStore, while isSplashAdDisable reads it back through
        // AdManager2.isSplashAdDisabled instead.
        PrefsStore.getInstance().putBoolean(disable, StringDecoder.decode("", ""))
    }

    /**
     *  SDK初始化，仅在主进程中执行
     *
     * @param application
     */
    fun init(application: Application) {
        if (AdManager2.isMainProcess(application)) {
            AdManager2.init(application)
        } else {
            AppLog.log(StringDecoder.decode("", ""))
        }
    }

    /**
     * 获取当前缓存的配置
     * @return [String]  返回在线配置，或者是线下配置
     */
    fun getOnlineConfig(): String? {
        val responseJson = AdConfigFetcher.responseJson
        // A null or empty cached response falls back to the asset text, so an empty responseJson
        // of "" returns assetText rather than "".
        if (responseJson == null || responseJson.isEmpty()) {
            return AdConfigFetcher.assetText
        } else {
            return AdConfigFetcher.responseJson
        }
    }

    /**
     * 获取adId 只返回缓存的值.
     *
     * @return 返回 adId，如果SDK未初始化,则返回空字符串
     */
    fun getGaId(): String? {
        // Before init this returns an empty string, not null, so an uninitialized SDK and an
        // unknown id look different to callers.
        if (!AdManager2.initialized) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            return ""
        }

        // When the in-memory id is null or empty, it is reloaded from preferences and cached in
        // AdIdHolder, so later calls skip the read; the result can still be null if nothing was
        // saved.
        if (TextUtils.isEmpty(AdIdHolder.adId)) {
            val mSharedPreferences = PrefsStore.getInstance().prefs
            AdIdHolder.adId = mSharedPreferences.getString(StringDecoder.decode("", ""), null)
        }

        return AdIdHolder.adId
    }

    /**
     * 获取 campaign
     */
    fun getUserPropertyCampaign(): String {
        return AdManager2.getAdjustCampaign()
    }

    /**
     * 获取 creative
     */
    fun getUserPropertyCreative(): String {
        return AdManager2.getAdjustCreative()
    }

    /**
     *  获取可购买的商品列表
     */
    fun getProductList(): List<ProductInfo> {
        return PurchaseManager.productInfos
    }

    /**
     * 获取已购买的非消耗商品和订阅列表
     */
    fun getPurchaseInfoList(): List<PurchaseInfo> {
        // Each call builds a new list, with non-consumable purchases first and then subscriptions,
        // so changing the returned list leaves PurchaseManager's lists untouched.
        val purchases: MutableList<PurchaseInfo> = ArrayList<PurchaseInfo>()
        var tempPurchaseInfos = PurchaseManager.nonConsumablePurchases;
        // An empty source only skips its addAll, so two empty sources give an empty list.
        if (!tempPurchaseInfos.isEmpty()) {
            purchases.addAll(tempPurchaseInfos)
        }

        tempPurchaseInfos = PurchaseManager.subscriptionPurchases;
        if (!tempPurchaseInfos.isEmpty()) {
            purchases.addAll(tempPurchaseInfos)
        }
        return purchases
    }

    fun isNonConsumablePurchased(productId: String): Boolean {
        return AdManager2.isNonConsumablePurchased(productId)
    }

    fun isSubscribeValid(productId: String): Boolean {
        return AdManager2.isSubscribeValid(productId)
    }

    /**
     * 用于产品购买
     *
     */
    fun purchase(activity: Activity, productId: String) {
        AdManager2.purchase(activity, productId)
    }

    /**
     * 用于订阅处理
     */
    fun subscribe(activity: Activity, productId: String) {
        AdManager2.subscribe(activity, productId)
    }


    /**
     * 调用系统请求评价
     */
    fun requestReview(activity: Activity) {
        AdManager2.requestReview(activity)
    }

    /**
     * 请求权限后onRequestPermissionsResult()方法中调用， 通知SDK更新权限
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        AdManager2.onPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * 获取FCM token
     */
    fun requestFCMToken() {
        AdManager2.fetchFcmToken(true)
    }

    /**
     * 显示Mediation Debugger
     */
    fun showMediationDebugger() {
        AdManager2.showMediationDebugger();
    }

    fun getFaceBookInfo(): FaceBookInfo? {
        val mSharedPreferences = PrefsStore.getInstance().prefs
        // A null or empty stored string means no saved login and gives null; otherwise the JSON is
        // parsed into FaceBookInfo.
        val str = mSharedPreferences.getString(StringDecoder.decode("", ""), null)
        if (!TextUtils.isEmpty(str)) {
            return FbInfoSerializer.fromJson(str, FaceBookInfo::class.java)
        }

        return null
    }

    /**
     * Facebook登录，使用当前的Activity
     */
    fun loginFB() {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        // When the SDK is not initialized, the method returns without starting a login and without
        // raising any callback here.
        if (!AdManager2.initialized) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }
        // currentActivity is read through get(), and if it yields null no login starts and nothing
        // is reported.
        val activity = AdManager2.currentActivity.get()
        if (activity != null) {
            FacebookLoginHelper.login(activity)
        }
    }


    /**
     * 对设备进行振动
     * @param duration 振动时间
     */
    fun vibrate(duration: Long) {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        if (!AdManager2.initialized) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }
        // The vibration uses AdManager2.getApplication(), and this overload and vibrateCancel
        // check initialization first, while vibrate(pattern, repeats) delegates without that
        // check.
        VibrationHelper.vibrate(AdManager2.getApplication(), duration)
    }

    /**
     * 自定义振动波形
     * @param pattern 振动和暂停交替的持续时间数组
     * @param repeats 波形的重复方式
     */
    fun vibrate(pattern: LongArray, repeats: Int) {
        AdManager2.vibrate(pattern, repeats)
    }

    /**
     * 取消对设备的振动。
     */
    fun vibrateCancel() {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        if (!AdManager2.initialized) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }
        VibrationHelper.cancelVibration(AdManager2.getApplication())
    }

    /**
     * 手动分享
     */
    fun shareMessage(title: String, content: String, shareMethod: ShareMethod) {
        AdManager2.share(title, content, shareMethod);
    }

    /**
     * 在Activity onResume时调用
     */
    fun onResume(activity: Activity) {
        AdManager2.resumeIronSource(activity);
    }

    /**
     * 在Activity onPause时调用
     */
    fun onPause(activity: Activity) {
        AdManager2.pauseIronSource(activity);
    }

    /**
     * 当前App退出时调用，取消计时器并释放购买和网络监听
     */
    fun onDestroy() {
        // The safe call does nothing when no attribution timer exists, and the purchase refresh
        // and network-monitor stop still run afterwards.
        AdManager2.attributionTimer?.cancel()

        PurchaseManager.refreshPurchases()
        NetworkMonitor.stopMonitoring()
    }

    /**
     * 处理由通知启动时传入的Intent
     */
    fun initFirebaseMessage(activity: Activity, bundle: Intent) {
        // The Intent that launched the Activity is handed with it to scheduleLaunch.
        AdManager2.scheduleLaunch(activity, bundle)
    }


    /**
     * Handle activity result callbacks
     * This method should be called from the Activity or Fragment's onActivityResult method
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult
     * @param resultCode The integer result code returned by the child activity through its setResult()
     * @param data An Intent, which can return result data to the caller
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // All three values are passed through unchanged, including a null data Intent.
        AdManager2.onActivityResult(requestCode, resultCode, data)
    }
}
