package ads

import strings.StringDecoder
import ad.api.AdActions
import ad.api.AdCallback
import ad.api.AdTask
import ad.api.LoadState
import ad.event.AdManager2
import app.core.AppLog
import app.core.MainHandler
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

// 插屏广告逻辑类，实现插屏广告的加载、展示和回调
class InterstitialAdManager : AdActions(), LevelPlayInterstitialListener {

    companion object {
        @JvmStatic
        fun preloadInterstitial() {
            IronSource.loadInterstitial()
        }
    }

    init {
        IronSource.setLevelPlayInterstitialListener(this)
    }

    override fun loadAd(placementName: String?, callback: AdCallback?) {
        this.placementName = placementName
        this.callback = callback

        // 如果已经准备好，直接返回
        if (isReady()) {
            AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }

        // 如果正在加载中，不重复请求
        if (state == LoadState.LOADING) {
            AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }

        // 开始加载
        postStartTimer()
        updateState(LoadState.LOADING)
        loadStartTime = System.currentTimeMillis()

        // 有 Activity 时才加载广告
        if (AdManager2.currentActivity.get() != null) {
            MainHandler.post { preloadInterstitial() }
            callback?.onLoadStart()
        } else {
            cancelTimer()
            callback?.onAdLoadFailed(999999, StringDecoder.decode("", ""))
        }
    }

    override fun showAd(placementName: String) {
        if (isReady()) {
            IronSource.showInterstitial()
        } else {
            getListener()?.onAdLoadFailed(999999, StringDecoder.decode("", ""))
        }
    }

    override fun reloadAd() {
        loadAd(placementName, callback)
    }

    override fun isReady(): Boolean {
        val ready = IronSource.isInterstitialReady()
        if (ready) {
            updateState(LoadState.READY)
        }
        return ready
    }

    // LevelPlayInterstitialListener
    override fun onAdReady(adInfo: AdInfo?) {
        cancelTimer()
        updateState(LoadState.READY)
        val costTime = AdTask.millisToSeconds(System.currentTimeMillis() - loadStartTime)
        callback?.onAdReady(this, costTime)
    }

    override fun onAdLoadFailed(ironSourceError: IronSourceError?) {

        cancelTimer()
        updateState(LoadState.IDLE)

        getListener()?.onAdLoadFailed(
            ironSourceError?.errorCode, ironSourceError?.errorMessage,
            AdTask.millisToSeconds(System.currentTimeMillis() - getStartTime()))

    }

    override fun onAdOpened(adInfo: AdInfo?) {
        cancelTimer()

    }

    override fun onAdShowSucceeded(adInfo: AdInfo?) {
        cancelTimer()
        callback?.onAdShown(StringDecoder.decode("", ""))
    }

    override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo?) {
        cancelTimer()
        updateState(LoadState.IDLE)
        getListener()?.onAdLoadFailed(ironSourceError?.errorCode, ironSourceError?.errorMessage)


    }

    override fun onAdClicked(adInfo: AdInfo?) {
        callback?.onAdClicked(StringDecoder.decode("", ""))
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        cancelTimer()
        updateState(LoadState.IDLE)
        callback?.onAdClosed(StringDecoder.decode("", ""))

        callback?.onAdClosedResult(true,StringDecoder.decode("", ""))

    }
}
