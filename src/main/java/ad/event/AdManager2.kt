/*
 * Acts as one app-wide object that links config loading, Adjust attribution, ad display gating,
 * purchases, review, sharing, vibration and push-token handling. The expected order is init with
 * the Application, which reads the asset config and posts onDelayedInit, then initAdjust, then
 * start with an Activity and callback. start sets adsStarted and hands the config to
 * AdManager.initSdks. Each show method reaches AdManager only once adsStarted is true; otherwise
 * it reports failure through the stored callback and ThinkingTracker. Config, callback, the
 * current Activity reference and the attribution flags are fields of this object and are shared by
 * all of these calls.
 */
package ad.event

import decoder.StringDecoder
import ads.IronSourceManager
import ads.loading.LoadingDialog
import ads.network.NetworkMonitor
import ads.review.ReviewFlow
import ad.api.AdProviderFactory
import ad.config.AdConfigFetcher
import ad.login.facebook.FacebookLoginHelper
import app.billing.PurchaseManager
import app.core.AdEvent
import app.core.AdIdHolder
import app.core.AppLog
import app.core.FbInfoSerializer
import app.core.MainHandler
import app.core.PrefsStore
import app.core.ShareHelper
import app.core.ThinkingTracker
import app.core.VibrationHelper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.applovin.sdk.AppLovinSdk
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.enums.ShareMethod
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.ironsource.mediationsdk.IronSource
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.SoftReference

object AdManager2 {

    /**
     * Assigned only by init; getApplication, and so loadConfig, throws
     * UninitializedPropertyAccessException if called first.
     */
    private lateinit var application: Application
    var debugMode = false
    /**
     * Set by start; every report goes through a safe call, so events raised before start are
     * dropped unless attributionPending carries them.
     */
    @JvmField
    var callback: WCommercialSDKCallBack? = null
    var attributionTimer: AttributionTimer? = null
    /**
     * Reset to false whenever a timer starts and set to true by markCallbackHandled; while false,
     * the attribution listener still notifies the callback and may resume the splash.
     */
    private var callbackHandled = false

    /**
     * Timestamps for the 800 ms debounce: a second call 500 ms after the first returns early and
     * leaves the timestamp unchanged.
     */
    private var lastRewardTime: Long = 0
    private var lastInterstitialTime: Long = 0

    private var config: SDKConfig? = null
    /**
     * Held softly so this object does not keep the Activity alive; get() can return null, which
     * showLoading and share check before use.
     */
    var currentActivity = SoftReference<Activity>(null)

    var initialized = false
    private var adsStarted = false
    /**
     * Set once Adjust.onCreate has returned in initAdjust.
     */
    private var adjustReady = false
    /**
     * Set when attribution is already known in initAdjust but no callback exists yet; start then
     * delivers it.
     */
    private var attributionPending = false
    private var pendingIntent: Intent? = null
    private var foolPackages: ArrayList<String>? = null

    /** 加载本地配置（只加载一次） */
    fun loadConfig(): SDKConfig? {
        // Runs only while config is null, so a parsed config is cached and later calls skip both
        // the asset read and the package check.
        if (config == null) {
            val builder = StringBuilder()
            try {
                val stream = application.resources.assets.open(StringDecoder.decode("", ""))
                val reader = InputStreamReader(stream)
                val bufferedReader = BufferedReader(reader)
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    builder.append(line)
                }
                bufferedReader.close()
                reader.close()
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Assigned before the package check, so a throw from require below still leaves this
            // value set.
            config = FbInfoSerializer.fromJson(builder.toString(), SDKConfig::class.java)

            // The list starts with eight built-in decoded entries; entries from config.fool are
            // appended after them.
            foolPackages = ArrayList()
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))

            val fool = config?.fool
            if (fool != null && fool.isNotEmpty()) {
                for (pkg in fool) {
                    // Entries are trimmed before the contains test, so " x " and "x" count as one
                    // entry, and empty entries are skipped.
                    if (!TextUtils.isEmpty(pkg) && foolPackages != null && !foolPackages!!.contains(pkg.trim())) {
                        foolPackages?.add(pkg.trim())
                    }
                }
            }

            val packages = foolPackages
            if (packages != null) {
                // 至少要匹配到一个包名，否则抛出异常
                var found = false
                // Stops at the first entry for which FoolTools.isFool returns true; the list order
                // decides which entry is checked first.
                for (pkg in packages) {
                    if (FoolTools.isFool(getApplication(), pkg.trim())) {
                        found = true
                        break
                    }
                }
                // Throws IllegalArgumentException when no entry matched; the exception reaches
                // init after initialized is already true.
                require(found) { StringDecoder.decode("", "") }
                AppLog.log(StringDecoder.decode("", ""))
            }
        }
        return config
    }

    /** 获取 Adjust 广告系列名称 */
    fun getAdjustCampaign(): String {
        // Never returns null: a missing attribution or an empty campaign both give the decoded
        // default.
        val attribution = Adjust.getAttribution()
        if (attribution == null) {
            AppLog.log(StringDecoder.decode("", ""))
            return StringDecoder.decode("", "")
        } else {
            val campaign = attribution.campaign
            return if (TextUtils.isEmpty(campaign)) StringDecoder.decode("", "") else campaign!!
        }
    }

    /** 获取 Adjust 广告创意标识 */
    fun getAdjustCreative(): String {
        val attribution = Adjust.getAttribution()
        if (attribution == null) {
            AppLog.log(StringDecoder.decode("", ""))
            return StringDecoder.decode("", "")
        } else {
            val creative = attribution.creative
            if (TextUtils.isEmpty(creative)) {
                return StringDecoder.decode("", "")
            } else {
                // substringAfterLast keeps the whole creative when the delimiter is absent; when
                // the delimiter is the last character, the suffix is empty and the default below
                // is returned.
                val suffix = creative!!.substringAfterLast(StringDecoder.decode("", ""))
                return if (TextUtils.isEmpty(suffix)) StringDecoder.decode("", "") else suffix
            }
        }
    }

    private var loadingDialog: LoadingDialog? = null

    /**
     * Forwards resume and pause to Adjust; initAdjust registers it on the Application, so it sees
     * every Activity.
     */
    class LifecycleTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }


    fun init(app: Application) {
        // initialized is set before any work, so a repeat call returns at once even if the first
        // call stopped early on a null config.
        if (initialized) return
        val startTime = System.currentTimeMillis()
        initialized = true
        application = app

        // ▌初始化广告标识
        AdIdHolder.fetchAdId(getApplication())

        // ▌加载配置
        loadConfig()
        // A null config skips network monitoring, tracking, splash registration, purchases and
        // onDelayedInit.
        if (config == null) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }

        // ▌启动网络监控
        NetworkMonitor.startMonitoring()

        if (config != null) {
            ThinkingTracker.init(getApplication(), config!!.thConfig)
            ThinkingTracker.enableAutoTrack()
        }

        // ▌注册 Splash
        SplashManager.register()

        // ▌初始化支付（GP）
        PurchaseManager.initialize(app, config?.gpConfig)

        // ▌延后初始化
        MainHandler.post { onDelayedInit() }
    }

    /** 延迟初始化 */
    fun onDelayedInit() {
        // 0. 重置计数
        PrefsStore.getInstance().putInt(0, StringDecoder.decode("", ""))
        // The show counter is reset on every init, so the maxShows cap in showInterstitial
        // compares against counts since this reset.
        PrefsStore.getInstance().putInt(0, PrefsStore.KEY_SHOW_COUNT)
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))

        // 拉取运营配置
        AdConfigFetcher.fetchConfig()
    }

    /**
     * Read by initAdjust to choose the Adjust log level.
     */
    val isDebugMode: Boolean
        get() = debugMode

    @JvmStatic
    fun isAdjustReady(): Boolean {
        return adjustReady
    }

    @JvmStatic
    fun getApplication(): Application {
        return application
    }

    fun getCallback(): WCommercialSDKCallBack? {
        return callback
    }

    fun getPendingIntent(): Intent? {
        return pendingIntent
    }

    fun hideBanner() {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        // Does nothing before start.
        if (adsStarted) {
            MainHandler.runOnMain(Runnable { this.removeBanner() })
        }
    }

    /**
     * 关闭加载弹框
     * 使用MainHandler确保线程安全
     */
    @JvmStatic
    fun postDismissLoading() {
        MainHandler.runOnMain(Runnable { this.dismissLoading() })
    }

    /**
     * Dismisses but keeps the instance, so showLoading reuses it.
     */
    fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    /** 上报归因到用户属性 */
    fun reportAttribution() {
        // Sends the same three values as the attribution listener, with an empty string for a
        // missing adid.
        val campaign = getAdjustCampaign()
        val creative = getAdjustCreative()
        val adid: String? = Adjust.getAttribution()?.adid
        ThinkingTracker.setUserProfile(campaign, creative, adid ?: "")
    }

    /** Adjust SDK 初始化 */
    fun initAdjust() {
        // Returns without effect when no config has loaded.
        val cfg = config ?: return
        val ajConfig = cfg.ajConfig
        val adjustConfig =
            AdjustConfig(getApplication(), ajConfig.token.trim(), StringDecoder.decode("", ""))
        adjustConfig.setLogLevel(if (isDebugMode) LogLevel.DEBUG else LogLevel.SUPRESS)
        // Fires when Adjust reports attribution later: it cancels the fallback timer, notifies the
        // callback and resumes a waiting splash unless markCallbackHandled ran, and always
        // re-reports the user profile.
        adjustConfig.setOnAttributionChangedListener { attribution ->
            if (null != attributionTimer) {
                attributionTimer!!.cancel()
            }
            if (!callbackHandled) {
                // If start has not run yet, callback is null and this notification is lost,
                // because this path does not set attributionPending.
                callback?.onAdjustCallBack(true)
                if (SplashManager.pendingAttribution) {
                    // 归因完成，标记false并触发Splash逻辑
                    SplashManager.pendingAttribution = false
                    SplashManager.tryLoadSplash()
                }
            }

            // 去上报归因
            val campaign = getAdjustCampaign()
            val creative = getAdjustCreative()
            val adid: String? = Adjust.getAttribution()?.adid
            ThinkingTracker.setUserProfile(
                campaign, creative, adid ?: ""
            )
            AppLog.logWithTag(
                AppLog.defaultTag,
                StringDecoder.decode("", "") + attribution
            )
        }
        Adjust.onCreate(adjustConfig)
        // Read right after onCreate; it can still be null, which is why the timer branch below
        // exists.
        val attribution: AdjustAttribution? = Adjust.getAttribution()
        AppLog.log(StringDecoder.decode("", "") + attribution)
        adjustReady = true

        // A cached attribution is reported now when a callback exists; otherwise it is deferred to
        // start through attributionPending.
        if (attribution != null) {
            if (callback != null) {
                attributionPending = false
                callback!!.onAdjustCallBack(true)
                val campaign = getAdjustCampaign()
                val creative = getAdjustCreative()
                val adid: String? = Adjust.getAttribution()?.adid
                ThinkingTracker.setUserProfile(
                    campaign, creative, adid ?: ""
                )
            } else {
                attributionPending = true
            }
        } else {
            // With no attribution yet, the timer is started on the main thread, and the listener
            // above cancels it when attribution arrives.
            postStartAttributionTimer()
        }
        ThinkingTracker.ignoreText(StringDecoder.decode("", ""))
        getApplication().registerActivityLifecycleCallbacks(LifecycleTracker())
    }

    /** 展示广告加载 Loading */
    fun showLoading() {
        // Errors while creating or showing the dialog are only printed.
        try {
            val activity = this.currentActivity.get()
            if (activity == null) return

            // The dialog is built once with the Activity current at that time and reused
            // afterwards, even if currentActivity later changes.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(activity)
            }

            if (loadingDialog != null && !loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCurrentActivityRef(): SoftReference<Activity> {
        return currentActivity
    }

    fun showInterstitial() {
        // The debounce runs before any counting, so rapid repeats do not raise callCount.
        if (System.currentTimeMillis() - lastInterstitialTime < 800L) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }
        lastInterstitialTime = System.currentTimeMillis()
        val tag = AppLog.defaultTag
        AppLog.logWithTag(tag, StringDecoder.decode("", ""))
        StringDecoder.decode("", "")
        ThinkingTracker.trackPoolValue(AdEvent.REQUEST, 2)

        val pref = PrefsStore.getInstance()
        val key = StringDecoder.decode("", "")
        // 累加全局调用次数
        val callCount = pref.prefs.getInt(key, 0) + 1
        PrefsStore.getInstance().putInt(callCount, StringDecoder.decode("", ""))

        if (adsStarted) {
            // Parses the asset copy when the fetched list has not been filled yet.
            if (AdConfigFetcher.idList == null) {
                AdConfigFetcher.parseIdList(AdConfigFetcher.readAssetText())
            }
            val idList = AdConfigFetcher.idList

            // Needs four numeric entries in this order: enabled flag, first call to show at,
            // interval, and maximum shows; a value of 0 turns off the first-call, interval and
            // maximum gates.
            if (idList != null && idList.size >= 4) {
                val enabled = (idList[0] as Number).toInt()
                val firstShowAt = (idList[1] as Number).toInt()
                val interval = (idList[2] as Number).toInt()
                val maxShows = (idList[3] as Number).toInt()

                if (enabled == 0) {
                    val message = StringDecoder.decode("", "")
                    callback?.onInterstitialShowFail(message)
                    StringDecoder.decode("", "")
                    ThinkingTracker.trackPoolValue(AdEvent.FAILED, 2)
                    AppLog.logWithTag(tag, message)
                    return
                }
                // With firstShowAt 3, calls 1 and 2 are rejected here.
                if (firstShowAt != 0 && callCount < firstShowAt) {
                    val message = StringDecoder.decode("", "") + callCount +
                            StringDecoder.decode("", "") + firstShowAt

                    callback?.onInterstitialShowFail(message)
                    StringDecoder.decode("", "")
                    ThinkingTracker.trackPoolValue(AdEvent.FAILED, 2)

                    AppLog.logWithTag(tag, message)
                    return
                }

                if (interval != 0) {
                    // With firstShowAt 3 and interval 2, call 3 gives remainder 0 and shows, call
                    // 4 gives 1 and is rejected, and call 5 shows. With firstShowAt 0 and interval
                    // 2, call 1 is rejected and call 2 shows.
                    val remainder = (callCount - firstShowAt) % interval
                    if (remainder != 0) {
                        val message = StringDecoder.decode("", "") + remainder +
                                StringDecoder.decode("", "") + interval

                        callback?.onInterstitialShowFail(message)
                        StringDecoder.decode("", "")
                        ThinkingTracker.trackPoolValue(AdEvent.FAILED, 2)

                        AppLog.logWithTag(tag, message)
                        return
                    }
                }

                if (maxShows != 0) {
                    // In this file, KEY_SHOW_COUNT is written only by the reset in onDelayedInit.
                    val showCount = pref.prefs.getInt(PrefsStore.KEY_SHOW_COUNT, 0)
                    if (showCount >= maxShows) {
                        val message = StringDecoder.decode("", "")
                        callback?.onInterstitialShowFail(message)
                        StringDecoder.decode("", "")
                        ThinkingTracker.trackPoolValue(AdEvent.FAILED, 2)

                        AppLog.logWithTag(tag, message)
                        return
                    }
                }

                // The loading dialog is queued before AdManager.showInterstitial runs, both on the
                // main thread.
                postShowLoading()
                MainHandler.runOnMain(Runnable { this.displayInterstitial() })
            } else {
                val message = StringDecoder.decode("", "")
                callback?.onInterstitialShowFail(message)
                ThinkingTracker.trackPoolValue(AdEvent.FAILED, 2)
                AppLog.logWithTag(tag, message)
            }
        } else {
            val message = StringDecoder.decode("", "")
            callback?.onInterstitialShowFail(message)
            ThinkingTracker.trackPoolValue(AdEvent.FAILED, 2)
            AppLog.logWithTag(tag, message)
        }
    }

    fun showRewardVideo() {
        // Same 800 ms debounce as interstitials, but no count-based gating; events go to
        // trackPoolEvent with type 1, while interstitials use trackPoolValue with type 2.
        if (System.currentTimeMillis() - lastRewardTime < 800L) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }
        lastRewardTime = System.currentTimeMillis()
        val tag = AppLog.defaultTag
        AppLog.logWithTag(tag, StringDecoder.decode("", ""))
        StringDecoder.decode("", "")
        ThinkingTracker.trackPoolEvent(AdEvent.REQUEST, 1)
        if (adsStarted) {
            postShowLoading()
            MainHandler.runOnMain(Runnable { this.displayRewardVideo() })
        } else {
            val message = StringDecoder.decode("", "")
            callback?.onRewardVideoShowFail(message)
            ThinkingTracker.trackPoolEvent(AdEvent.FAILED, 1)
            AppLog.logWithTag(tag, message)
        }
    }

    fun showBanner(mode: Int) {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        if (adsStarted) {
            MainHandler.runOnMain(Runnable { this.displayBanner(mode) })
        }
    }

    fun displayBanner(mode: Int) {
        // The banner mode and visibility are set before the availability checks, so they stay set
        // even when the failure branch runs.
        AdManager.bannerMode = mode
        AdManager.isBannerVisible = true
        // A preloaded banner is used first; otherwise one is requested when IronSourceManager is
        // available; otherwise failure is reported.
        if (AdPreloader.isReady(StringDecoder.decode("", ""))) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            AdPreloader.dispatchEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else if (IronSourceManager.isAvailable()) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            AdPreloader.requestAd(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else {
            val message = StringDecoder.decode("", "")
            AppLog.logWithTag(AppLog.defaultTag, message)
            callback?.onBannerShowFail(message)
            ThinkingTracker.ignorePoolAll(AdEvent.FAILED)
        }
        // Runs on every branch, including the failure branch.
        ThinkingTracker.ignorePoolAll(AdEvent.CALLED)
    }

    fun start(activity: Activity, sdkCallback: WCommercialSDKCallBack) {
        // Requires init to have run and takes effect only once, because adsStarted is set right
        // below.
        if (!initialized) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        if (adsStarted) {
            return
        }

        // 标记广告已启动
        adsStarted = true
        currentActivity = SoftReference(activity)

        // 设置回调
        callback = sdkCallback

        // 检查是否有待处理的归因数据
        if (attributionPending) {
            // Delivers attribution that initAdjust saw before any callback existed.
            callback?.onAdjustCallBack(true)
            // 去上报归因
            val campaign = getAdjustCampaign()
            val creative = getAdjustCreative()
            val adid: String? = Adjust.getAttribution()?.adid
            ThinkingTracker.setUserProfile(
                campaign, creative, adid ?: ""
            )
        }

        // Reports the fallback config, preferring the fetched response JSON and using the asset
        // text when the response is empty.
        if (AdConfigFetcher.isUseFallback()) {
            if (callback != null) callback!!.onBMSConfigCallBack(
                AdConfigFetcher.isConfigValid(),
                if (TextUtils.isEmpty(AdConfigFetcher.responseJson))
                    AdConfigFetcher.assetText
                else
                    AdConfigFetcher.responseJson
            )
        }

        // --- SDK初始化流程 ---

        if (config == null) {
            // Tries the config again in case init ended on a null config.
            loadConfig()
        }
        if (config == null) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }

        AdManager.initSdks(activity, config!!, AdProviderFactory())
    }

    fun showMediationDebugger() {
        AppLovinSdk.getInstance(getApplication()).showMediationDebugger()
    }


    fun isSplashAdDisabled(): Boolean {
        val pref = PrefsStore.getInstance()
        val key = StringDecoder.decode("", "")
        // Returns false when the stored flag was never written.
        return pref.prefs.getBoolean(key, false)
    }

    fun removeBanner() {
        AdManager.removeBanner()
    }

    fun displayInterstitial() {
        AdManager.showInterstitial()
    }

    fun displayRewardVideo() {
        AdManager.showRewardVideo()
    }

    fun postShowLoading() {
        MainHandler.runOnMain(Runnable { this.showLoading() })
    }

    fun isNonConsumablePurchased(productId: String): Boolean {
        return PurchaseManager.hasPurchased(productId)
    }

    fun isSubscribeValid(productId: String): Boolean {
        return PurchaseManager.isSubscribed(productId)
    }

    fun purchase(activity: Activity, productId: String) {
        // Only purchase shows the loading dialog; subscribe does not.
        postShowLoading()
        PurchaseManager.purchaseProduct(activity, productId)
    }

    fun subscribe(activity: Activity, productId: String) {
        PurchaseManager.purchaseSubscription(activity, productId)
    }

    fun requestReview(activity: Activity) {
        AppLog.log(StringDecoder.decode("", ""))
        MainHandler.runOnMain(Runnable { this.showReview(activity) })
    }

    fun showReview(activity: Activity) {
        ReviewFlow.requestReview(activity)
    }

    fun pauseIronSource(activity: Activity) {
        IronSource.onPause(activity)
    }

    fun resumeIronSource(activity: Activity) {
        IronSource.onResume(activity)
    }

    /**
     * Cancelling first keeps a single live timer; callbackHandled is reset so the listener can
     * notify again.
     */
    fun startAttributionTimer() {
        if (null != attributionTimer) {
            attributionTimer!!.cancel()
        }
        attributionTimer = AttributionTimer()
        attributionTimer!!.start()
        callbackHandled = false
    }

    fun cancelAttributionTimer() {
        if (null != attributionTimer) {
            attributionTimer!!.cancel()
        }
    }

    fun postStartAttributionTimer() {
        MainHandler.runOnMain(Runnable { this.startAttributionTimer() })
    }

    fun markCallbackHandled() {
        // After this, the attribution listener no longer notifies the callback or resumes the
        // splash, though it still reports the profile.
        this.callbackHandled = true
    }

    // ========== 振动 ==========
    fun vibrate(pattern: LongArray, repeat: Int) {
        AppLog.log(StringDecoder.decode("", ""))
        // Vibration needs init, because getApplication would otherwise throw.
        if (!initialized) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        VibrationHelper.vibrate(getApplication(), pattern, repeat)
    }

    fun scheduleLaunch(activity: Activity, intent: Intent) {
        // Stored for getPendingIntent; the permission request follows 1800 ms later on the main
        // handler.
        pendingIntent = intent
        MainHandler.handler.postDelayed(
            { requestNotificationPermission(activity) }, 1800L
        )
    }

    private val NOTIF_PERM_REQ_CODE = 999

    fun requestNotificationPermission(activity: Activity) {
        // The Activity may have been destroyed during the delay.
        if (activity.isDestroyed) return
        // With isReal false, the token result is only logged and never reaches the callback.
        fetchFcmToken(false)
        // The permission is requested only on API 33 and above, and only while it is not granted;
        // the result returns through onPermissionResult with code 999.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                activity,
                StringDecoder.decode("", "")
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(
                    StringDecoder.decode("", "")
                ), NOTIF_PERM_REQ_CODE
            )
        }
    }

    fun fetchFcmToken(isReal: Boolean) {
        Firebase.messaging.token.addOnCompleteListener { task: Task<String> -> onFcmTokenResult(isReal, task) }
    }

    /**
     * Failure is logged every time, but only a call with isReal true and a set callback reports
     * the result, with the exception message or the token.
     */
    fun onFcmTokenResult(isReal: Boolean, task: Task<String>) {
        if (!task.isSuccessful) {
            AppLog.log(StringDecoder.decode("", "") + task.exception)
            if (isReal && callback != null) {
                callback!!.onFCMTokenCallBack(false, null, task.exception?.message)
            }
            return
        }
        val token = task.result
        if (isReal && callback != null) {
            callback!!.onFCMTokenCallBack(true, token, null)
        }
    }

    fun onPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only code 999 is handled; an empty grantResults array, as for a cancelled request, is
        // logged as a denial.
        if (NOTIF_PERM_REQ_CODE == requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLog.log(StringDecoder.decode("", ""))
            } else {
                AppLog.log(StringDecoder.decode("", ""))
            }
        }
    }

    /**
     * 将 Activity 结果转发给登录与分享的回调。
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both receivers get every result; the Facebook call is skipped when callbackManager is
        // null.
        FacebookLoginHelper.callbackManager?.onActivityResult(requestCode, resultCode, data)
        ShareHelper.onActivityResult(requestCode, resultCode, data)
    }

    // ========== 分享 ==========
    fun share(content: String, quote: String, method: ShareMethod) {
        if (!initialized) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        // Sharing silently does nothing when the Activity reference has been cleared.
        val activity = currentActivity.get()
        if (null != activity) {
            ShareHelper.share(activity, content, quote, method)
        }
    }

    fun getFoolPackages(): ArrayList<String>? {
        return this.foolPackages
    }

    /**
     * 判断当前进程是否是主进程
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        // 1. 当前进程id
        val currentPid: Int = Process.myPid()
        // 2. manager
        val am = context.getSystemService(StringDecoder.decode("", "")) as ActivityManager
        // 3. 循环判断
        val processes = am.runningAppProcesses
        // A null process list is treated as not being the main process.
        if (processes == null) {
            return false
        }
        for (process in processes) {
            // A match needs both the same pid and a process name equal to the package name, so a
            // process named package plus suffix is not the main process.
            if (process.pid == currentPid && context.packageName == process.processName) {
                return true
            }
        }
        return false
    }
}
