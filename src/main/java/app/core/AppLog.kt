/*
 * Gates debug logging: messages go to Logcat under defaultTag only while AdManager2 is in debug
 * mode or the log mode is 1. Null messages are dropped.
 */
package app.core

import decoder.StringDecoder
import ad.config.AdConfigFetcher
import ad.event.AdManager2
import android.util.Log

object AppLog {
    val defaultTag: String = StringDecoder.decode("", "")

    @JvmStatic
    fun log(message: String?) {
        logWithTag(defaultTag, message)
    }

    fun logWithTag(tag: String, message: String?) {
        if (AdManager2.isDebugMode || AdConfigFetcher.getLogMode() == 1) {
            message?.let {
                Log.d(tag, it)
            }
        }
    }
}
