/*
 * Counts down ten seconds with one-second ticks that do nothing; on finishing it marks the
 * callback handled and reports a failed attribution.
 */
package ad.event

import android.os.CountDownTimer

/**
 * 等待 Adjust 归因的计时器：到时仍无归因则回调 onAdjustCallBack(false)
 */
class AttributionTimer : CountDownTimer(10_000L, 1_000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        AdManager2.markCallbackHandled()
        AdManager2.callback?.onAdjustCallBack(false)
    }
}
