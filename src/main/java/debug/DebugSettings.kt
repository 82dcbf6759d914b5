/*
 * Exposes the online config's log mode as a static call for Java callers.
 */
package debug

import ad.config.AdConfigFetcher

/**
 * 调试开关：日志模式来自在线配置（1 为打开日志）
 */
object DebugSettings {
    @JvmStatic
    fun getLogMode(): Int = AdConfigFetcher.getLogMode()
}
