/*
 * Formats the current local date and time as a string with one shared formatter.
 */
package app.core

import decoder.StringDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object TimestampUtil {
    /**
     * DateTimeFormatter is immutable, so one instance serves all calls.
     */
    val formatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))

    fun currentTimestamp(): String = LocalDateTime.now().format(formatter)
}
