/*
 * Base for one ad load and show unit. Subclasses implement load, show, release and isReady, while
 * the base holds the unit id, listener, LoadState and a 60-second timeout timer. postStartTimer
 * creates the timer on the main thread and replaces any running one. When the timer finishes it
 * returns a still-LOADING task to IDLE, and cancelTimer stops it early.
 */
package ad.api

import decoder.StringDecoder
import android.os.CountDownTimer
import app.core.AppLog
import app.core.MainHandler
import kotlin.math.roundToInt

/**
 * 广告任务统一抽象
 */
abstract class AdTask {

    var adUnitId: String? = null
    var listener: AdCallback? = null
    var state: LoadState = LoadState.IDLE
    var timeoutMillis: Long = 0
    var timer: TimeoutTimer? = null

    /**
     * 加载广告
     * @param adUnitId 广告单元ID
     * @param listener 广告回调监听器
     */
    abstract fun load(adUnitId: String?, listener: AdCallback?)

    /**
     * 显示广告
     * @param placement 展示位置标识
     */
    abstract fun show(placement: String)

    /**
     * 释放广告资源
     */
    abstract fun release()

    /**
     * 广告是否准备就绪
     * @return 是否可以显示广告
     */
    abstract fun isReady(): Boolean

    /**
     * 隐藏 Banner 广告（仅 Banner 实现）
     */
    open fun hideBanner() {}

    /**
     * 内部定时器：加载状态下 60s 后自动回到 IDLE。
     */
    inner class TimeoutTimer : CountDownTimer(60 * 1000L, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        /**
         * Only a task still in LOADING is reset; a task that has reached another state keeps it.
         */
        override fun onFinish() {
            if (state == LoadState.LOADING) {
                AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
                state = LoadState.IDLE
            }
        }
    }

    fun postStartTimer() {
        // Posting builds the CountDownTimer on the main looper, since a CountDownTimer needs a
        // Looper on the thread that creates it.
        MainHandler.post { startTimer(this) }
    }

    fun cancelTimer() {
        timer?.cancel()
    }

    companion object {
        /**
         * 启动定时器
         * @param task 广告任务
         */
        fun startTimer(task: AdTask) {
            // The old timer is cancelled first so that two timers cannot both fire onFinish for
            // this task.
            if (task.timer != null) {
                task.timer?.cancel()
            }
            task.timer = task.TimeoutTimer()
            task.timer?.start()
        }

        /**
         * 将毫秒时间转换为秒（保留两位小数）
         * @param ms 毫秒数
         * @return 秒数（保留两位小数）
         */
        fun millisToSeconds(ms: Long): Float {
            if (ms < 0) {
                return 0.0f
            }
            // Rounds to hundredths: 1234 ms gives 1.234, times 100 is 123.4, rounded to 123, which
            // gives 1.23 s. Negative input returns 0.
            return ((ms / 1000.0f) * 100).roundToInt() / 100.0f
        }
    }
}
