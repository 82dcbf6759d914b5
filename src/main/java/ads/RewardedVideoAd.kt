/*
 * Wraps the IronSource LevelPlay rewarded video as an AdTask, with the instance registered as the
 * SDK's rewarded-video listener when it is constructed. load records the id and callback, starts
 * the timer and, when an activity exists, posts loadRewardedVideo to the main thread. The
 * availability callbacks stop the timer and report success or failure with the elapsed seconds.
 * show plays a video only if the SDK reports one as available. The rewarded flag is cleared when
 * the ad opens, set by onAdRewarded, and decides what onAdClosed reports.
 */
package ads

import decoder.StringDecoder
import ad.api.AdCallback
import ad.api.AdTask
import ad.api.LoadState
import ad.api.AdTask.Companion.millisToSeconds
import ad.event.AdManager2
import android.os.Handler
import android.os.Looper
import app.core.AppLog
import app.core.MainHandler
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

class RewardedVideoAd : AdTask(), LevelPlayRewardedVideoListener {

    /**
     * Reset each time an ad opens, set when the SDK grants the reward, and read when the ad
     * closes.
     */
    var rewarded = false

    /**
     * The instance registers itself with the static IronSource API before any load, so
     * availability and playback callbacks can reach it.
     */
    init {
        IronSource.setLevelPlayRewardedVideoListener(this)
    }

    override fun load(adUnitId: String?, callback: AdCallback?) {
        this.adUnitId = adUnitId
        this.listener = callback

        // As in the banner, a video that is available or still loading is not requested again.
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

        val currentActivity = AdManager2.currentActivity.get()
        // Without an activity the timer is cancelled and onError reports code 999999, while state
        // stays LOADING.
        if (currentActivity != null) {
            MainHandler.post { loadVideo() }
            listener?.onLoadStarted()
        } else {
            cancelTimer()
            listener?.onError(999999, StringDecoder.decode("", ""))
        }
    }

    override fun show(placement: String) {
        if (isReady()) IronSource.showRewardedVideo()
        else listener?.onError(999999, StringDecoder.decode("", ""))
    }

    override fun release() {
        load(adUnitId, listener)
    }

    /**
     * Asks the SDK directly instead of keeping a local flag, and sets state to LOADED whenever a
     * video is available.
     */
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
        // Reports the seconds elapsed since load set timeoutMillis.
        listener?.onLoadSucceeded(this, millisToSeconds(System.currentTimeMillis() - timeoutMillis))
    }

    override fun onAdUnavailable() {
        cancelTimer()
        state = LoadState.FAILED
        listener?.onLoadFailed(999999, StringDecoder.decode("", ""), millisToSeconds(System.currentTimeMillis() - timeoutMillis))
    }

    /**
     * Clears rewarded for this showing and restarts timeoutMillis at display time.
     */
    override fun onAdOpened(adInfo: AdInfo?) {
        rewarded = false
        cancelTimer()
        listener?.onShown(StringDecoder.decode("", ""))
        timeoutMillis = System.currentTimeMillis()
    }

    override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {
        AppLog.log(StringDecoder.decode("", ""))
        rewarded = true
        listener?.onCompleted(StringDecoder.decode("", ""))
    }

    /**
     * If the reward has already arrived, close is reported as rewarded at once. Otherwise the
     * report waits 300 ms, so an onAdRewarded delivered shortly after the close can still set the
     * flag before notifyReward reads it.
     */
    override fun onAdClosed(adInfo: AdInfo?) {
        cancelTimer()
        if (rewarded) listener?.onClosed(true, StringDecoder.decode("", ""))
        else Handler(Looper.getMainLooper()).postDelayed({ notifyReward() }, 300)
    }

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        cancelTimer()
        state = LoadState.FAILED
        listener?.onError(error?.errorCode, error?.errorMessage)
    }

    override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
        listener?.onClick(StringDecoder.decode("", ""))
    }

    /**
     * Reads rewarded when it runs, not when it was scheduled.
     */
    private fun notifyReward() {
        listener?.onClosed(rewarded, StringDecoder.decode("", ""))
    }
}
