package ad.api

/**
 * 广告加载、展示与关闭的回调协议
 */
interface AdCallback {

    /** 开始加载 */
    fun onLoaded()

    /** 广告播放完成（激励视频获得奖励） */
    fun onFailed(reason: String?)

    /** 广告被点击 */
    fun onClick(placement: String?)

    /** 广告展示 */
    fun onShown(placement: String? = null)

    /** 加载失败，progress 为耗时（秒） */
    fun onRetry(code: Int?, message: String?, progress: Float? = null)

    /** 展示失败 */
    fun onError(code: Int? = null, message: String? = null, detail: String? = null)

    /** 加载成功，progress 为耗时（秒） */
    fun onProgress(adapter: AdTask?, progress: Float?)

    /** 广告关闭，dismissed 表示是否完整播放 */
    fun onClosed(dismissed: Boolean, placement: String?)
}
