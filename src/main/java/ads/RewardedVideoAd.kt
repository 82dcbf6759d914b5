package ads

import strings.StringDecoder
import ad.api.AdCallback
import ad.api.AdSdk
import ad.api.LoadState
import ad.api.millisToSeconds
import ad.event.AdManager
import android.os.Handler
import android.os.Looper
import app.core.AppLog
import app.core.MainHandler
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

class RewardedVideoAd : AdSdk(), LevelPlayRewardedVideoListener {

    var rewarded = false

    init {
        IronSource.setLevelPlayRewardedVideoListener(this)
    }

    override fun load(adUnitId: String?, callback: AdCallback?) {
        this.adUnitId = adUnitId
        this.listener = callback

        if (isReady()) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        if (state == LoadState.LOADING) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }

        postStartTimer()
        state = LoadState.LOADING
        timeoutMillis = System.currentTimeMillis()

        val currentActivity = AdManager.currentActivity.get()
        if (currentActivity != null) {
            MainHandler.post { loadVideo() }
            listener?.onReady()
        } else {
            cancelTimer()
            listener?.onError(999999, StringDecoder.decode("", ""))
        }
    }

    override fun show(placement: String) {
        if (isReady()) IronSource.showRewardedVideo()
        else listener?.onShowFailed(999999, StringDecoder.decode("", ""))
    }

    override fun reload() {
        load(adUnitId, listener)
    }

    override fun isReady(): Boolean {
        val isReady = IronSource.isRewardedVideoAvailable()
        if (isReady) state = LoadState.LOADED
        return isReady
    }

    private fun loadVideo() {
        IronSource.loadRewardedVideo()
    }

    override fun onAdAvailable(adInfo: AdInfo?) {
        cancelTimer()
        state = LoadState.LOADED
        listener?.onLoaded(this, millisToSeconds(System.currentTimeMillis() - timeoutMillis))
    }

    override fun onAdUnavailable() {
        cancelTimer()
        state = LoadState.FAILED
        listener?.onUnavailable(999999, StringDecoder.decode("", ""), millisToSeconds(System.currentTimeMillis() - timeoutMillis))
    }

    override fun onAdOpened(adInfo: AdInfo?) {
        rewarded = false
        cancelTimer()
        listener?.onScreenPresented(StringDecoder.decode("", ""))
        timeoutMillis = System.currentTimeMillis()
    }

    override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {
        AppLog.log(StringDecoder.decode("", ""))
        rewarded = true
        listener?.onRewarded(StringDecoder.decode("", ""))
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        cancelTimer()
        if (rewarded) listener?.onClosed(true, StringDecoder.decode("", ""))
        else Handler(Looper.getMainLooper()).postDelayed({ notifyReward() }, 300)
    }

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        cancelTimer()
        state = LoadState.FAILED
        listener?.onShowFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
        listener?.onClick(StringDecoder.decode("", ""))
    }

    private fun notifyReward() {
        listener?.onClosed(rewarded, StringDecoder.decode("", ""))
    }
}
