/*
 * Wraps an ad callback for one SplashAdLoader slot. Each event is logged with the label, placement
 * id and the adapter's unit id, then passed to the optional delegate, usually with the slot's own
 * placement in place of the argument received. Around that, it updates the slot's state. A success
 * resets retryCount, stores the adapter, and shows the ad if the slot is still waiting and has not
 * timed out. A failure clears loading, reports a show failure to AdManager2.callback and schedules
 * a release with exponential backoff. A show bumps persisted counters, and for two placement ids
 * toggles SplashManager.isDisabled between show and close.
 */
package ad.api

import decoder.StringDecoder
import ad.event.AdManager2
import ad.event.AdTypeRegistry
import app.core.AdEvent
import app.core.AppLog
import app.core.MainHandler
import app.core.PrefsStore
import app.core.ThinkingTracker
import com.example.ad_lib.ad.SplashManager
import java.util.concurrent.TimeUnit

/**
 * The label only prefixes log lines; with a null delegate, events are still logged and acted on
 * locally.
 */
class AdEventForwarder(
    private val label: String,
    private val slot: SplashAdLoader,
    private val delegate: AdCallback?
) : AdCallback {

    override fun onLoadStarted() {
        AppLog.logWithTag(AppLog.defaultTag, "$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode("", ""))
        delegate?.onLoadStarted()
    }

    override fun onCompleted(placement: String?) {
        AppLog.logWithTag(AppLog.defaultTag, "$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode("", ""))
        // The placement argument is ignored here and in the other placement callbacks, so the
        // delegate always receives slot.placement.
        delegate?.onCompleted(slot.placement)
    }

    override fun onClick(placement: String?) {
        AppLog.logWithTag(AppLog.defaultTag, "$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode("", ""))
        delegate?.onClick(slot.placement)
    }

    override fun onShown(placement: String?) {
        AppLog.log("$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode("", ""))
        delegate?.onShown(slot.placement)

        // Only two placement values keep a persisted show count in PrefsStore; any other placement
        // skips both branches.
        if (StringDecoder.decode("", "") == slot.placement) {
            val count = PrefsStore.getInstance().getInt(PrefsStore.KEY_SHOW_COUNT) + 1
            PrefsStore.getInstance().putInt(count, PrefsStore.KEY_SHOW_COUNT)
            AppLog.log(StringDecoder.decode("", "") + count)
        } else if (StringDecoder.decode("", "") == slot.placement) {
            val count = PrefsStore.getInstance().getInt(PrefsStore.KEY_REWARD_SHOW_COUNT) + 1
            PrefsStore.getInstance().putInt(count, PrefsStore.KEY_REWARD_SHOW_COUNT)
            AppLog.log(StringDecoder.decode("", "") + count)
        }

        // 指定广告位展示后，关闭 Loading
        if (StringDecoder.decode("", "") == slot.placementId || StringDecoder.decode("", "") == slot.placementId) {
            // This pairs with onClosed, which sets SplashManager.isDisabled back to false for the
            // same two ids.
            AdManager2.postDismissLoading()
            SplashManager.isDisabled = true
        }
    }

    override fun onLoadFailed(code: Int?, message: String?, seconds: Float?) {
        AppLog.log("$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + message)
        // 加载中失败时，按广告类型通知展示失败
        if (slot.loading) {
            when (slot.placement) {
                StringDecoder.decode("", "") -> {
                    AdManager2.callback?.onInterstitialShowFail(message, AdTypeRegistry.typeIdOf(slot.placementId))
                    AdManager2.postDismissLoading()
                    ThinkingTracker.ignorePoolOnce(AdEvent.SHOW_FAILED)
                }
                StringDecoder.decode("", "") -> {
                    AdManager2.callback?.onRewardVideoShowFail(message, AdTypeRegistry.typeIdOf(slot.placementId))
                    AdManager2.postDismissLoading()
                    ThinkingTracker.ignorePool(AdEvent.SHOW_FAILED)
                }
                StringDecoder.decode("", "") -> {
                    AdManager2.callback?.onBannerShowFail(message)
                    AdManager2.postDismissLoading()
                }
            }

            // Once this is cleared, a later successful retry no longer shows automatically in
            // onLoadSucceeded.
            slot.loading = false
        }

        // 按 2^n 秒（最多 64 秒）延迟后释放广告
        if (StringDecoder.decode("", "") != slot.placementId) {
            // retryCount is a Double, so the delay is 2^min(6, retryCount) seconds: the first
            // failure waits 2 s, the second 4 s, and the sixth and every later one 64 s. One
            // placement id is excluded from this delayed release.
            slot.retryCount++
            val delay = TimeUnit.SECONDS.toMillis(Math.pow(2.0, Math.min(6.0, slot.retryCount)).toLong())
            AppLog.log(
                "$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode(
                    "",
                    ""
                ) + slot.retryCount + StringDecoder.decode("", "") + delay + " "
            )
            // The posted block reads slot.adapter when it runs, not now, and releases whatever
            // adapter the slot holds at that time.
            MainHandler.handler.postDelayed({ cancelAd(slot) }, delay)
        }
        slot.cancelTimer()
        // This runs for every failure, whether or not the slot was loading; the seconds value is
        // not passed on.
        delegate?.onLoadFailed(code, message)
    }

    override fun onError(code: Int?, message: String?, detail: String?) {
        AppLog.logWithTag(AppLog.defaultTag, "$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + message)
        slot.cancelTimer()
        slot.adapter?.release()
        // Only detail is set, to slot.placement; the code and message are not forwarded to the
        // delegate.
        delegate?.onError(detail = slot.placement)
    }

    override fun onLoadSucceeded(adapter: AdTask?, seconds: Float?) {
        AppLog.logWithTag(AppLog.defaultTag, "$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode("", "") + seconds + StringDecoder.decode("", ""))
        // Resetting to 0.0 makes the next failure wait 2 seconds again.
        slot.retryCount = 0.0
        slot.adapter = adapter
        delegate?.onLoadSucceeded(adapter, seconds)
        // Auto-show happens only while the caller is still waiting and the timeout has not fired;
        // otherwise the ad just stays in slot.adapter.
        if (slot.loading && !slot.timedOut) {
            slot.show(slot.placement)
        }
    }

    override fun onClosed(dismissed: Boolean, placement: String?) {
        AppLog.log("$label ${slot.placementId} ${slot.adapter?.adUnitId}" + StringDecoder.decode("", ""))
        slot.cancelTimer()
        slot.adapter?.release()
        delegate?.onClosed(dismissed, slot.placement)
        if (StringDecoder.decode("", "") == slot.placementId || StringDecoder.decode("", "") == slot.placementId) {
            SplashManager.isDisabled = false
        }
    }

    companion object {
        @JvmStatic
        fun cancelAd(slot: SplashAdLoader) {
            slot.adapter?.release()
        }
    }
}
