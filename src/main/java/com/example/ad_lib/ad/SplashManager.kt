/*
 * Decides on each return to the foreground whether to show an app-open splash ad, and loads or
 * shows it. After registration, ON_START waits 300 ms, bumps a stored counter and calls
 * tryLoadSplash. tryLoadSplash runs the remote splash rules and then shows an ad, only preloads
 * one, or skips. requestSplash picks an ad id in rotation and starts one AppOpenAdLoader, whose
 * callback drives the rest of the flow. A finished load shows itself only when isLoading was set
 * by a show request, a shown ad raises isBlocked and the daily count, and a close or error clears
 * the loader and preloads the next one.
 */
package com.example.ad_lib.ad

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import ad.api.AdCallback
import ad.api.AdTask
import app.ads.appopen.AppOpenAdLoader
import app.ads.appopen.AppOpenManager
import app.core.AdEvent
import app.core.AppLog
import app.core.PrefsStore
import app.core.ThinkingTracker
import ad.config.AdConfigFetcher
import ad.event.AdManager2
import ad.event.AdPreloader
import ad.event.AdTypeRegistry
import decoder.StringDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Manages the application's splash/open advertisement experience.
 *
 * This singleton coordinates ad loading, applies the timing rules of the splash configuration,
 * and controls when the splash ad should be displayed to the user.
 */
object SplashManager : LifecycleObserver {

    /**
     * Holds the latest loader started by requestSplash. It is replaced on every load attempt that
     * gets this far and nulled by clearSplashAd, so isAdReady looks only at this one.
     */
    private var splashAd: AppOpenAdLoader? = null
    /**
     * True only when the pending load came from a show request through requestSplash(true).
     * onLoadSucceeded shows the ad only when this is set, so preloads made with false stay hidden.
     */
    private var isLoading: Boolean = false
    /**
     * Raised in onShown and lowered in onError and onClosed, so a foreground event while the ad is
     * on screen makes tryLoadSplash skip.
     */
    private var isBlocked: Boolean = false
    var isDisabled: Boolean = false
    /**
     * Set when tryLoadSplash finds fewer than four rules, and retryStartTime then holds the time
     * of that attempt.
     */
    var waitingFirstConfig: Boolean = false
    /**
     * True while Adjust has no attribution yet for a rule set that requires one; nothing is loaded
     * or shown in that case.
     */
    var pendingAttribution: Boolean = false
    var retryStartTime: Long = 0L
    /**
     * Placement from the last showSplash call, read back when a load finishes and when the shown
     * event is tracked.
     */
    private var currentPlacement: String = StringDecoder.decode("", "")

    /**
     * Registers this manager as a lifecycle observer to trigger ads when the app enters the foreground.
     */
    fun register() {
        AppOpenManager.initialize(AdManager2.getApplication())
        // Observing the process lifecycle makes ON_START fire when the app as a whole comes to the
        // foreground, not once per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        ThinkingTracker.trackPoolWithOptions(AdEvent.APP_FOREGROUND)
        
        // Each foreground entry adds one to the stored counter after the 300 ms delay, so after
        // the third entry the stored value is 3.
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            delay(300)
            val count = PrefsStore.getInstance().getInt(StringDecoder.decode("", "")) + 1
            AppLog.log(StringDecoder.decode("", "") + count)
            PrefsStore.getInstance().putInt(count, StringDecoder.decode("", ""))
            tryLoadSplash()
        }
    }

    /**
     * Disabled, blocked or manually disabled states end early with a tracked event. Otherwise the
     * rule list decides between showing, only preloading, or doing nothing.
     */
    fun tryLoadSplash() {
        if (AdManager2.isSplashAdDisabled()) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, 999999, StringDecoder.decode("", ""))
            return
        }
        if (isBlocked) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, 999999, StringDecoder.decode("", ""))
            return
        }
        if (isDisabled) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, 999999, StringDecoder.decode("", ""))
            return
        }

        val launchCount = PrefsStore.getInstance().getInt(StringDecoder.decode("", ""))
        val configData = AdConfigFetcher.getSplashRules()

        // Cleared first, so it stays true only when this very call finds the rules missing.
        waitingFirstConfig = false
        // The configuration needs at least four values; the fifth one is optional
        if (configData == null || configData.size < 4) {
            waitingFirstConfig = true
            retryStartTime = System.currentTimeMillis()
            AppLog.log(StringDecoder.decode("", ""))
            return
        }

        AppLog.log(StringDecoder.decode("", "") + configData)

        // Here the first value acts only as an on/off switch, where 0 stops everything. The
        // optional fifth value defaults to 0 when the list has exactly four entries.
        val minLaunchToShow = configData[0]
        val showFromLaunch = configData[1]
        val showEveryN = configData[2]
        val maxDailyShows = configData[3]
        val requireAttribution = if (configData.size >= 5) configData[4] else 0

        if (minLaunchToShow == 0) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, 999999, StringDecoder.decode("", ""))
            return
        }

        // The launch count must exceed showFromLaunch. With showFromLaunch 2, launches 1 and 2
        // only preload and launch 3 goes on; a value of 0 skips this check.
        if (showFromLaunch != 0 && launchCount < showFromLaunch + 1) {
            AppLog.log(StringDecoder.decode("", "") + showFromLaunch + StringDecoder.decode("", "") + launchCount)
            requestSplash(false)
            return
        }

        // The first eligible launch always passes, and later launches need a zero remainder. With
        // showFromLaunch 2 and showEveryN 3, launch 4 gives (4-2-1)%3 = 1 and only preloads, while
        // launch 6 gives 0 and goes on.
        if (showEveryN != 0 && launchCount != showFromLaunch + 1) {
            val cycleRemainder = (launchCount - showFromLaunch - 1) % showEveryN
            if (cycleRemainder != 0) {
                AppLog.log(StringDecoder.decode("", "") + showEveryN + StringDecoder.decode("", "") + cycleRemainder)
                requestSplash(false)
                return
            }
        }

        // The daily cap is checked only when an interval is set. Once the count reaches
        // maxDailyShows, nothing is shown or preloaded.
        if (showEveryN != 0) {
            val dailyShowCount = PrefsStore.getInstance().getInt(PrefsStore.KEY_DAILY_SHOW_COUNT)
            if (dailyShowCount >= maxDailyShows) {
                AppLog.log(StringDecoder.decode("", "") + maxDailyShows + StringDecoder.decode("", "") + dailyShowCount)
                return
            }
        }

        AppLog.log(StringDecoder.decode("", ""))

        // Without the attribution flag, the splash is shown at once, and showSplash loads it first
        // if no ad is ready.
        if (requireAttribution == 0) {
            AppLog.log(StringDecoder.decode("", ""))
            showSplash(false, StringDecoder.decode("", ""))
        } else {
            // With the flag set, nothing happens until Adjust reports an attribution. A matching
            // campaign shows the splash; any other campaign goes to AdPreloader, which dispatches
            // a ready ad or requests one.
            val attribution = Adjust.getAttribution()
            if (attribution != null) {
                pendingAttribution = false
                val campaignName = AdManager2.getAdjustCampaign()

                if (StringDecoder.decode("", "") == campaignName) {
                    AppLog.log(StringDecoder.decode("", ""))
                    showSplash(false, StringDecoder.decode("", ""))
                } else {
                    AppLog.log(StringDecoder.decode("", "") + campaignName + StringDecoder.decode("", ""))
                    if (AdPreloader.isReady(StringDecoder.decode("", ""))) {
                        AppLog.log(StringDecoder.decode("", ""))
                        AdPreloader.dispatchEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    } else {
                        AppLog.log(StringDecoder.decode("", ""))
                        AdPreloader.requestAd(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    }
                }
            } else {
                pendingAttribution = true
                AppLog.log(StringDecoder.decode("", ""))
            }
        }
    }

    fun showWithPlacement(placement: String) {
        showSplash(false, placement)
    }

    /**
     * The placement is stored first so that a load started here can reuse it when onLoadSucceeded
     * calls showWithPlacement.
     */
    fun showSplash(isForce: Boolean, placement: String) {
        currentPlacement = placement
        if (isForce) {
            AppLog.log(StringDecoder.decode("", ""))
        }

        // This disabled check applies to one placement only. Other placements pass, though
        // requestSplash still refuses to load while the splash is disabled.
        if (StringDecoder.decode("", "") == currentPlacement && AdManager2.isSplashAdDisabled()) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.AD_SHOW_FAIL, null, 999999, StringDecoder.decode("", ""))
            return
        }

        if (isAdReady()) {
            splashAd?.show(placement)
        } else {
            requestSplash(true)
        }
    }

    /**
     * Only loads; whether the result gets shown depends on isForce. isForce is stored before any
     * early return, so even a skipped request changes isLoading.
     */
    private fun requestSplash(isForce: Boolean) {
        isLoading = isForce

        if (AdManager2.isSplashAdDisabled()) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, 999999, StringDecoder.decode("", ""))
            return
        }

        // An ad that is already loaded is kept rather than replaced.
        if (isAdReady()) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, 999999, StringDecoder.decode("", ""))
            return
        }

        val splashIdBeans = AdConfigFetcher.getSplashIdBeans()

        if (splashIdBeans == null || splashIdBeans.isEmpty()) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, 999999, StringDecoder.decode("", ""))
            return
        }

        // Rotate through the configured splash ids
        var splashCount = PrefsStore.getInstance().getInt(StringDecoder.decode("", ""))
        // Picks ids round robin: a stored count of 5 with two ids picks index 1 and stores 6.
        val index = splashCount % splashIdBeans.size
        splashCount++
        PrefsStore.getInstance().putInt(splashCount, StringDecoder.decode("", ""))

        val splashId = splashIdBeans[index].splashId

        // The counter has already advanced, so an empty id still moves the rotation on to the next
        // entry.
        if (TextUtils.isEmpty(splashId)) {
            AppLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, 999999, StringDecoder.decode("", ""))
            return
        }

        AppLog.log(StringDecoder.decode("", "") + splashId)

        val loader = AppOpenAdLoader()
        // Assigned before the load starts, so isAdReady reflects this loader's state from here on.
        splashAd = loader

        loader.load(splashId.trim(), object : AdCallback {
            override fun onLoadFailed(errorCode: Int?, errorMsg: String?, seconds: Float?) {
                // A failed forced load drops the show request, and the next load has to set it
                // again.
                isLoading = false
                val message = StringDecoder.decode("", "") + errorCode + StringDecoder.decode("", "") + errorMsg
                AppLog.log(message)
                ThinkingTracker.trackPoolWithOptions(AdEvent.SPLASH_EVENT, null, errorCode, errorMsg)
                ThinkingTracker.trackPoolWithOptions(AdEvent.AD_REVENUE, seconds)
            }

            override fun onClick(adTag: String?) {
                val message = StringDecoder.decode("", "")
                AppLog.log(message)
            }

            override fun onShown(tag: String?) {
                // Marks the splash as on screen and adds one to the daily count that tryLoadSplash
                // compares against maxDailyShows.
                isBlocked = true
                var count = PrefsStore.getInstance().getInt(PrefsStore.KEY_DAILY_SHOW_COUNT)
                count++
                PrefsStore.getInstance().putInt(count, PrefsStore.KEY_DAILY_SHOW_COUNT)

                AppLog.log(StringDecoder.decode("", "") + count)
                
                ThinkingTracker.trackPoolWithOptions(AdEvent.AD_SHOWN, null, null, null, AdTypeRegistry.typeIdOf(currentPlacement))

                // Tags matching either of two fixed values also forward the event to the host
                // callback as a reward-video or interstitial show and dismiss loading. Other tags
                // get tracking only.
                when (tag) {
                    StringDecoder.decode("", "") -> {
                        AdManager2.getCallback()?.onRewardVideoShow(AdTypeRegistry.typeIdOf(tag))
                        AdManager2.postDismissLoading()
                    }
                    StringDecoder.decode("", "") -> {
                        AdManager2.getCallback()?.onInterstitialShow(AdTypeRegistry.typeIdOf(tag))
                        AdManager2.postDismissLoading()
                    }
                }
            }

            override fun onLoadStarted() {
                val message = StringDecoder.decode("", "")
                AppLog.log(message)
            }

            override fun onLoadSucceeded(adapter: AdTask?, seconds: Float?) {
                val message = StringDecoder.decode("", "") + seconds + StringDecoder.decode("", "")
                AppLog.log(message)

                // isLoading still holds the value set when this load was requested, so preloads
                // stop here without showing.
                if (isLoading) {
                    showWithPlacement(currentPlacement)
                }
            }

            override fun onError(errorCode: Int?, errorMsg: String?, tag: String?) {
                AppLog.log(StringDecoder.decode("", "") + errorCode + StringDecoder.decode("", "") + errorMsg)
                // The loader is dropped before retrySplash so that isAdReady is false and
                // requestSplash does not return early, which starts a fresh preload.
                clearSplashAd()
                ThinkingTracker.trackPoolWithOptions(AdEvent.AD_SHOW_FAIL, null, errorCode, errorMsg)
                isBlocked = false
                retrySplash()

                when (tag) {
                    StringDecoder.decode("", "") -> {
                        AdManager2.getCallback()?.onRewardVideoShowFail(errorMsg, AdTypeRegistry.typeIdOf(tag))
                        AdManager2.postDismissLoading()
                    }
                    StringDecoder.decode("", "") -> {
                        AdManager2.getCallback()?.onInterstitialShowFail(errorMsg, AdTypeRegistry.typeIdOf(tag))
                        AdManager2.postDismissLoading()
                    }
                }
            }

            override fun onCompleted(placement: String?) {
                val message = StringDecoder.decode("", "")
                AppLog.log(message)
            }

            // Does the same reset as onError: clear the loader, unblock, then preload the next ad
            // without showing it.
            override fun onClosed(dismissedByTimer: Boolean, tag: String?) {
                AppLog.log(StringDecoder.decode("", ""))
                clearSplashAd()
                isBlocked = false
                ThinkingTracker.trackPoolWithOptions(AdEvent.AD_CLOSE)
                retrySplash()

                when (tag) {
                    StringDecoder.decode("", "") -> {
                        // For the reward-video tag, a close by the timer counts as finished and
                        // any other close counts as an early close.
                        if (dismissedByTimer) {
                            AdManager2.getCallback()?.onRewardVideoFinish(AdTypeRegistry.typeIdOf(tag))
                        } else {
                            AdManager2.getCallback()?.onRewardVideoClose(AdTypeRegistry.typeIdOf(tag))
                        }
                        AdManager2.postDismissLoading()
                    }
                    StringDecoder.decode("", "") -> {
                        AdManager2.getCallback()?.onInterstitialClose(AdTypeRegistry.typeIdOf(tag))
                        AdManager2.postDismissLoading()
                    }
                }
            }
        })
    }

    private fun clearSplashAd() {
        splashAd = null
    }

    private fun retrySplash() {
        requestSplash(false)
    }

    fun isAdReady(): Boolean {
        // Ready only when a loader exists and reports itself ready; a loader that is cleared or
        // still loading gives false.
        return splashAd != null && splashAd!!.isReady()
    }
}
