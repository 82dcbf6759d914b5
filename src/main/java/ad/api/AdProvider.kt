/*
 * Abstract base for an ad network. Subclasses supply availability, SDK init, per-format preloading
 * and per-format task creation, and getAdByKey maps a key string onto those calls. Create keys
 * return a new AdTask, while preload keys trigger the preload and return null.
 */
package ad.api

import decoder.StringDecoder
import android.app.Activity

/**
 * 广告提供商
 */
abstract class AdProvider {



    /**
     * 是否可用
     */
    abstract fun isAvailable(): Boolean

    /**
     * 初始化广告 SDK（appKey 为该平台的应用 key）。
     */
    abstract fun initSdk(activity: Activity, appKey: String)

    /**
     * 预加载插屏广告
     */
    abstract fun preloadInterstitial()

    /**
     * 预加载激励视频广告
     */
    abstract fun preloadRewardVideo()

    /**
     * 预加载Banner广告
     */
    abstract fun preloadBanner()

    /**
     * 创建插屏广告任务
     */
    abstract fun createInterstitial(): AdTask?

    /**
     * 创建激励视频广告任务
     */
    abstract fun createRewardVideo(): AdTask?

    /**
     * 创建Banner广告任务
     */
    abstract fun createBanner(): AdTask?

    /**
     * 根据广告标识获取对应的广告任务，预加载标识只触发预加载
     * @param key 广告标识
     * @return 对应的广告任务实例，预加载或未知标识返回null
     */
    fun getAdByKey(key: String): AdTask? {

        // Keys are compared by equality against decoded strings in order, so the first match wins;
        // any unknown key falls through to null.
        when (key) {
            StringDecoder.decode("", "") -> return createInterstitial()
            StringDecoder.decode("", "") -> return createRewardVideo()
            StringDecoder.decode("", "") -> return createBanner()
            StringDecoder.decode("", "") -> {
                preloadInterstitial()
                return null
            }
            StringDecoder.decode("", "") -> {
                preloadRewardVideo()
                return null
            }
            StringDecoder.decode("", "") -> {
                preloadBanner()
                return null
            }
        }
        return null
    }
}
