package ad.api

/**
 * 广告加载、展示与关闭的回调协议
 */
interface AdCallback {

    /** 开始加载 */
    fun onLoadStarted()

    /** 广告播放完成（激励视频获得奖励） */
    fun onCompleted(placement: String?)

    /** 广告被点击 */
    fun onClick(placement: String?)

    /** 广告展示 */
    fun onShown(placement: String? = null)

    /** 加载失败，seconds 为耗时（秒） */
    fun onLoadFailed(code: Int?, message: String?, seconds: Float? = null)

    /** 展示失败 */
    fun onError(code: Int? = null, message: String? = null, detail: String? = null)

    /** 加载成功，seconds 为耗时（秒） */
    fun onLoadSucceeded(adapter: AdTask?, seconds: Float?)

    /** 广告关闭，dismissed 表示是否完整播放 */
    fun onClosed(dismissed: Boolean, placement: String?)
}
