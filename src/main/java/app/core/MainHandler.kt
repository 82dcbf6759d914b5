/*
 * Runs tasks on the main thread through one Handler bound to the main Looper: post always queues,
 * while runOnMain runs inline when already on that thread.
 */
package app.core

import android.os.Handler
import android.os.Looper

/**
 * 主线程 Handler
 */
object MainHandler {
    val handler = Handler(Looper.getMainLooper())

    fun post(task: Runnable) {
        handler.post(task)
    }

    /** 已在主线程时直接执行，否则投递到主线程 */
    fun runOnMain(task: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            handler.post(task)
        }
    }
}
