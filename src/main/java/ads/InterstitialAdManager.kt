/*
 * Wraps the IronSource LevelPlay interstitial API in the AdTask contract and turns SDK events into
 * AdCallback calls. load stores the unit id and callback, stops early when an ad is ready or
 * already loading, and otherwise marks LOADING, records the start time and asks the SDK to load.
 * The listener methods then cancel the timer, move state between IDLE and LOADED, and notify the
 * stored callback.
 */
package ads

import decoder.StringDecoder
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
class InterstitialAdManager : AdTask(), LevelPlayInterstitialListener {

    companion object {
        @JvmStatic
        fun preloadInterstitial() {
            IronSource.loadInterstitial()
        }
    }

    init {
        IronSource.setLevelPlayInterstitialListener(this)
    }

    override fun load(adUnitId: String?, callback: AdCallback?) {
        // The id and callback are stored before the early returns, so later SDK events go to the
        // newest callback even when no new load starts.
        this.adUnitId = adUnitId
        this.listener = callback

        // 如果已经准备好，直接返回
        if (isReady()) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }

        // 如果正在加载中，不重复请求
        if (state == LoadState.LOADING) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }

        // 开始加载
        postStartTimer()
        state = LoadState.LOADING
        // timeoutMillis holds the load start time, and the SDK callbacks subtract it from the
        // current time. For example, a start at 1000 and a ready event at 3500 pass 2500 ms to
        // millisToSeconds.
        timeoutMillis = System.currentTimeMillis()

        // 有 Activity 时才加载广告
        if (AdManager2.currentActivity.get() != null) {
            MainHandler.post { preloadInterstitial() }
            callback?.onLoadStarted()
        } else {
            cancelTimer()
            callback?.onLoadFailed(999999, StringDecoder.decode("", ""))
        }
    }

    override fun show(placement: String) {
        if (isReady()) {
            IronSource.showInterstitial()
        } else {
            listener?.onLoadFailed(999999, StringDecoder.decode("", ""))
        }
    }

    override fun release() {
        load(adUnitId, listener)
    }

    /**
     * The SDK is asked on every call. As a side effect, state becomes LOADED when an ad is
     * available, while a false result leaves state unchanged.
     */
    override fun isReady(): Boolean {
        val ready = IronSource.isInterstitialReady()
        if (ready) {
            state = LoadState.LOADED
        }
        return ready
    }

    // LevelPlayInterstitialListener
    override fun onAdReady(adInfo: AdInfo?) {
        cancelTimer()
        state = LoadState.LOADED
        val costTime = AdTask.millisToSeconds(System.currentTimeMillis() - timeoutMillis)
        listener?.onLoadSucceeded(this, costTime)
    }

    override fun onAdLoadFailed(ironSourceError: IronSourceError?) {

        cancelTimer()
        state = LoadState.IDLE

        listener?.onLoadFailed(
            ironSourceError?.errorCode, ironSourceError?.errorMessage,
            AdTask.millisToSeconds(System.currentTimeMillis() - timeoutMillis))

    }

    override fun onAdOpened(adInfo: AdInfo?) {
        cancelTimer()

    }

    override fun onAdShowSucceeded(adInfo: AdInfo?) {
        cancelTimer()
        listener?.onShown(StringDecoder.decode("", ""))
    }

    override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo?) {
        cancelTimer()
        state = LoadState.IDLE
        listener?.onLoadFailed(ironSourceError?.errorCode, ironSourceError?.errorMessage)


    }

    override fun onAdClicked(adInfo: AdInfo?) {
        listener?.onClick(StringDecoder.decode("", ""))
    }

    /**
     * Closing resets state to IDLE and reports completion before the close event, passing true to
     * onClosed.
     */
    override fun onAdClosed(adInfo: AdInfo?) {
        cancelTimer()
        state = LoadState.IDLE
        listener?.onCompleted(StringDecoder.decode("", ""))

        listener?.onClosed(true, StringDecoder.decode("", ""))

    }
}
