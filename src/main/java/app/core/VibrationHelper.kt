/*
 * Starts and cancels device vibration for an Application without keeping any state. Each of the
 * three methods resolves the vibrator the same way: from Android 12 (API level S) it takes the
 * default vibrator from VibratorManager, and below that it casts the system service straight to
 * Vibrator.
 */
package app.core

import android.app.Application
import android.os.Vibrator
import android.os.VibratorManager
import decoder.StringDecoder

/**
 * 触发设备震动的辅助类。
 * 封装对 VibratorManager（Android 12+）与 Vibrator（低版本）的适配。
 */
object VibrationHelper {

    /** 触发一次单次震动。 */
    fun vibrate(app: Application, durationMs: Long) {
        val vibrator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            (app.getSystemService(StringDecoder.decode("", "")) as VibratorManager)
                .defaultVibrator
        } else {
            app.getSystemService(StringDecoder.decode("", "")) as Vibrator
        }
        vibrator.vibrate(durationMs)
    }

    /** 按时序触发震动。 */
    fun vibrate(app: Application, pattern: LongArray, repeat: Int) {
        val vibrator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            (app.getSystemService(StringDecoder.decode("", "")) as VibratorManager)
                .defaultVibrator
        } else {
            app.getSystemService(StringDecoder.decode("", "")) as Vibrator
        }
        // The pattern alternates wait and vibrate durations starting with a wait, and repeat is
        // the index to loop from, or -1 to play once. For example, [0, 200, 100, 200] with -1
        // buzzes twice for 200 ms.
        vibrator.vibrate(pattern, repeat)
    }

    /** 取消所有正在进行的震动。 */
    fun cancelVibration(app: Application) {
        val vibrator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            (app.getSystemService(StringDecoder.decode("", "")) as VibratorManager)
                .defaultVibrator
        } else {
            app.getSystemService(StringDecoder.decode("", "")) as Vibrator
        }

        // Only the cancel call is guarded; the exception is printed and swallowed, while the
        // service lookup above stays outside the try.
        try {
            vibrator.cancel()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
