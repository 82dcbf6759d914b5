package ads

import ad.api.AdProvider
import ad.api.AdTask
import ad.event.AdPreloader
import app.core.AppLog
import app.core.PrefsStore
import app.core.ThinkingTracker
import android.app.Activity
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import decoder.StringDecoder

/**
 * IronSource（ISN）广告平台管理器
 *
 * 功能：
 * - 初始化 IronSource SDK 和 IronSource AdQuality
 * - 管理 IronSource 的广告生命周期（Banner、Interstitial、RewardVideo）
 * - 处理广告事件统计和收益追踪
 * - 集成 Adjust、Firebase Analytics、ThinkingData
 *
 * 特性：
 * - 单例（object）
 * - 客户端回调模式（ClientSide Callbacks）
 */
object IronSourceManager : AdProvider() {

    /** 初始化完成标志 */
    private var initialized = false

    /**
     * 初始化 SDK
     * IronSource 的广告加载由具体的广告类处理
     *
     * 初始化步骤：
     * 1. 设置用户 ID（广告标识符）
     * 2. 注册收益数据监听器
     * 3. 启用客户端回调模式
     * 4. 初始化 IronSource AdQuality SDK
     * 5. 初始化 IronSource 核心 SDK
     *
     * @param activity 当前 Activity
     * @param key IronSource App Key
     */
    override fun initSdk(activity: Activity, key: String) {
        if (!initialized) {
            // 1. 使用广告 ID 作为用户 ID
            IronSource.setUserId(IronSource.getAdvertiserId(activity))

            // 2. 添加收益数据监听器
            IronSource.addImpressionDataListener(this::onImpression)

            // 3. 启用客户端回调模式
            SupersonicConfig.getConfigObj().setClientSideCallbacks(true)

            // 4. 初始化 IronSource AdQuality SDK
            val config = ISAdQualityConfig.Builder().setTestMode(false)
                .setAdQualityInitListener(InitListener()).build()
            IronSourceAdQuality.getInstance().initialize(activity, key, config)

            // 5. 初始化 IronSource 核心 SDK
            // - onSdkReady：初始化完成回调
            // - AD_UNIT.REWARDED_VIDEO：初始化激励视频
            // - AD_UNIT.INTERSTITIAL：初始化插屏
            // - AD_UNIT.BANNER：初始化横幅
            IronSource.init(
                activity, key,
                this::onSdkReady,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.BANNER
            )

            // 6. 启用网络状态跟踪
            IronSource.shouldTrackNetworkState(activity, true)
        }
    }

    /**
     * 创建 Banner 广告实例
     *
     * @return 新的 BannerAd 实例
     */
    override fun createBanner(): AdTask {
        return BannerAd()
    }

    /**
     * 创建 Interstitial 广告实例
     *
     * @return 新的 InterstitialAdManager 实例
     */
    override fun createInterstitial(): AdTask? {
        return InterstitialAdManager()
    }

    /**
     * 创建 RewardVideo 广告实例
     *
     * @return 新的 RewardedVideoAd 实例
     */
    override fun createRewardVideo(): AdTask? {
        return RewardedVideoAd()
    }

    /**
     * 预加载 Banner 广告（未实现）
     * IronSource 的广告加载由广告类处理
     */
    override fun preloadBanner() {}

    /**
     * 预加载 Interstitial 广告（未实现）
     * IronSource 的广告加载由广告类处理
     */
    override fun preloadInterstitial() {}

    /**
     * 预加载 RewardVideo 广告（未实现）
     * IronSource 的广告加载由广告类处理
     */
    override fun preloadRewardVideo() {}

    /**
     * 获取 SDK 初始化状态
     *
     * @return true 表示 SDK 已初始化，可以加载广告；false 表示未初始化
     */
    override fun isAvailable(): Boolean = initialized

    /**
     * SDK 初始化完成回调
     * 设置初始化标志，检查待加载广告并上报事件
     */
    private fun onSdkReady() {
        initialized = true
        AppLog.log(StringDecoder.decode("", ""))
        AdPreloader.checkPendingAds()
        ThinkingTracker.ignoreText(StringDecoder.decode("", ""))
    }

    /**
     * 处理广告收益数据
     *
     * 流程：
     * 1. 记录收益信息到日志
     * 2. 匹配广告类型
     * 3. 上报到 ThinkingData
     * 4. 上报到 Firebase Analytics
     * 5. 累积 Firebase 上报的收益金额
     * 6. 上报到 Adjust
     *
     * @param impressionData IronSource 提供的收益数据
     */
    private fun onImpression(impressionData: ImpressionData) {
        // ===== 1. 记录收益信息到日志 =====
        AppLog.log(
            "${StringDecoder.decode("", "")}${impressionData.adUnit}${StringDecoder.decode("", "")}${impressionData.instanceName}${
                StringDecoder.decode("", "")
            }${impressionData.adNetwork}${StringDecoder.decode("", "")}${(impressionData.revenue ?: 0.0) * 1000}"
        )

        // ===== 2. 匹配广告类型（匹配结果未被使用） =====
        val adUnit: String = impressionData.adUnit
        when (adUnit) {
            StringDecoder.decode("", "") -> {}
            StringDecoder.decode("", "") -> {}
            StringDecoder.decode("", "") -> {}
            StringDecoder.decode("", "") -> {}
            StringDecoder.decode("", "") -> {}
        }

        // ===== 3. 准备广告信息参数 =====
        val source: String = impressionData.adNetwork ?: StringDecoder.decode("", "")

        // ===== 4. 上报到 ThinkingData =====
        ThinkingTracker.ignorePair(source, StringDecoder.decode("", ""))

        // ===== 5. 上报到 Firebase Analytics =====
        // 准备事件参数
        val bundle = Bundle()
        val price: Double = impressionData.revenue ?: 0.0
        bundle.putString(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        bundle.putString(
            StringDecoder.decode("", ""),
            impressionData.adNetwork ?: StringDecoder.decode("", "")
        )
        bundle.putString(StringDecoder.decode("", ""), impressionData.adUnit ?: StringDecoder.decode("", ""))
        bundle.putString(
            StringDecoder.decode("", ""),
            impressionData.instanceName ?: StringDecoder.decode("", "")
        )
        bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        bundle.putDouble(StringDecoder.decode("", ""), price)

        // 上报两个展示事件
        Firebase.analytics.logEvent(StringDecoder.decode("", ""), bundle)
        Firebase.analytics.logEvent(StringDecoder.decode("", ""), bundle)

        // ===== 6. 累积收益金额，达到阈值后上报 =====
        var accumulatedPrice = PrefsStore.getInstance()
            .getFloat(StringDecoder.decode("", "")) + price.toFloat()

        if (accumulatedPrice >= 0.01f) {
            // 收集的金额已达到阈值，上报并清空缓存
            val valueBundle = Bundle()
            valueBundle.putDouble(
                StringDecoder.decode("", ""),
                accumulatedPrice.toDouble()
            )
            valueBundle.putString(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            Firebase.analytics.logEvent(StringDecoder.decode("", ""), valueBundle)
            accumulatedPrice = 0f
            PrefsStore.getInstance()
                .setFloat(accumulatedPrice, StringDecoder.decode("", ""))
        } else {
            // 金额未达阈值，保存累积金额
            PrefsStore.getInstance().setFloat(accumulatedPrice, StringDecoder.decode("", ""))
        }

        // ===== 7. 上报到 Adjust SDK =====
        // 构造收益事件对象
        val adjustAdRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
        // 设置收益金额
        adjustAdRevenue.setRevenue(impressionData.revenue, StringDecoder.decode("", ""))
        // 设置广告平台
        adjustAdRevenue.setAdRevenueNetwork(impressionData.adNetwork ?: StringDecoder.decode("", ""))
        // 设置广告类型
        adjustAdRevenue.setAdRevenueUnit(impressionData.adUnit ?: StringDecoder.decode("", ""))
        // 设置广告位置
        adjustAdRevenue.setAdRevenuePlacement(impressionData.placement ?: StringDecoder.decode("", ""))
        // 上报
        Adjust.trackAdRevenue(adjustAdRevenue)
    }

    private class InitListener : ISAdQualityInitListener {
        /**
         * AdQuality SDK 初始化失败回调
         *
         * @param error 错误类型
         * @param reason 错误原因
         */
        override fun adQualitySdkInitFailed(error: ISAdQualityInitError, reason: String) {
            AppLog.log(StringDecoder.decode("", "") + error + StringDecoder.decode("", "") + reason)
        }

        /**
         * AdQuality SDK 初始化成功回调
         */
        override fun adQualitySdkInitSuccess() {
            AppLog.log(StringDecoder.decode("", ""))
        }
    }
}
