/*
 * Loads a splash ad through the SDK instance registered for the config's business and reports
 * results to an AdCallback. load must run first, because it stores the callback and adapter that
 * show and the timer read. The timer is started only for direct-show loads, or when show finds no
 * ready ad. It cancels any earlier timer and gives a fresh 10-second window. If that window runs
 * out, TimeoutTimer reports error 999999 with the current placement.
 */
package ad.api

import ad.event.AdManager
import ad.event.AdManager2
import android.os.CountDownTimer
import app.core.AppLog
import app.core.MainHandler
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AdConfigBean
import decoder.StringDecoder

/**
 * 启动页广告加载器
 *
 * 职责：
 * - 管理广告的加载状态和生命周期
 * - 处理加载超时逻辑（10秒超时）
 * - 在广告就绪后立即展示
 * - 通过 callback 反馈加载和展示结果
 *
 * 使用流程：
 * 1. 创建实例 → 2. load() 加载 → 3. show() 展示
 *
 * @property placementId 广告位ID
 * @property placement 用户展示位置标识
 * @property config 广告配置
 */
class SplashAdLoader(
    internal val placementId: String,
    internal var placement: String,
    private val config: AdConfigBean?,
) {
    /** 广告加载适配器 */
    internal var adapter: AdTask? = null

    /** 是否正在加载中 */
    internal var loading = false

    /** 是否已超时 */
    internal var timedOut = false

    /** 连续加载失败次数（决定重试前的等待） */
    internal var retryCount = 0.0

    /** 超时定时器 */
    private var timer: TimeoutTimer? = null

    /**
     * 加载广告
     * isDirectShow 为 true 时同时启动超时计时
     */
    fun load(callback: AdCallback, isDirectShow: Boolean) {
        // loading becomes true only for direct-show loads, the same case that starts the timeout
        // timer below.
        this.loading = isDirectShow
        this.callback = callback
        val business = config?.business
        // Without a business the load stops before adapter is set, so a later isReady call returns
        // false. Only direct-show calls pass placement to onError.
        if (business == null) {
            if (isDirectShow) {
                callback.onError(999999, StringDecoder.decode("", ""), placement)
            } else {
                callback.onError(999999, StringDecoder.decode("", ""))
            }
            AppLog.log(StringDecoder.decode("", ""))
            return
        }

        val adPosition = config?.adPosition
        // A null result means no SDK instance is registered under this business key, and it is
        // reported the same way as a missing business.
        val sdk = AdManager.sdkInstances.get(business)
        if (sdk == null) {
            if (isDirectShow) {
                callback.onError(
                    999999,
                    StringDecoder.decode("", "") + business,
                    placement
                )
            } else {
                callback.onError(
                    999999,
                    StringDecoder.decode("", "") + business
                )
            }
            AppLog.log(StringDecoder.decode("", "") + business)
            return
        }

        this.adapter = sdk.getAdByKey(placementId)
        // The adapter gets this forwarder, not the raw callback, as its listener when load is
        // called below.
        val forwarder = AdEventForwarder(business, this, callback)

        if (isDirectShow) {
            postRestartTimer()
        }

        adapter?.let { it.load(adPosition!!, forwarder) }
    }

    /**
     * 展示广告
     * 未就绪时重新计时并继续加载
     */
    fun show(placement: String) {
        this.placement = placement
        // isReady is false when adapter is null, for example when load returned early.
        if (isReady()) {
            loading = false
            // The timer is cancelled before showing, so a pending timeout cannot report an error
            // for an ad that is already displayed.
            timer?.cancel()
            adapter?.show(placement)
        } else {
            postRestartTimer()
            loading = true
            adapter?.release()
        }
    }

    /**
     * 超时定时器
     * 10 秒后结束，视为加载超时
     */
    private class TimeoutTimer(private val loader: SplashAdLoader) :
        CountDownTimer(
            10000L,
            1000L
        ) {
        override fun onTick(millisUntilFinished: Long) {}
        /**
         * Runs once the 10000 ms countdown ends; the 1000 ms ticks do nothing.
         */
        override fun onFinish() {
            loader.loading = false
            loader.markTimedOut()
            loader.callback?.onError(
                999999,
                StringDecoder.decode("", ""),
                loader.placement
            )
            AdManager2.postDismissLoading()
            if (loader.placement == StringDecoder.decode("", "")) {
                SplashManager.showSplash(true, StringDecoder.decode("", ""))
            }
        }
    }

    internal var callback: AdCallback? = null

    private fun restartTimer() {
        // Cancelling first means a restart replaces the old countdown instead of running a second
        // one beside it.
        timedOut = false
        timer?.cancel()
        timer = TimeoutTimer(this).also { it.start() }
    }

    internal fun cancelTimer() {
        timer?.cancel()
    }

    fun isReady(): Boolean {
        return adapter?.isReady() == true
    }

    fun markTimedOut() {
        timedOut = true
    }

    private fun postRestartTimer() {
        // The timer is created inside the posted block, so it is built on the thread that
        // MainHandler posts to.
        MainHandler.post { restartTimer() }
    }
}
