/*
 * States an ad task's load moves through, from idle to loaded or failed.
 */
package ad.api

/**
 * 广告任务的加载状态
 */
enum class LoadState {
    IDLE,
    LOADING,
    LOADED,
    FAILED
}
