/*
 * Background job that MyFirebaseMessagingService enqueues when a data message arrives. It writes a
 * single debug log line under TAG and returns success, so WorkManager never retries it.
 */
package com.example.ad_lib.firebase

import decoder.StringDecoder

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker (context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        @JvmField
        val TAG = StringDecoder.decode("", "")
    }
    override fun doWork(): Result {
        // 返回工作的结果
        Log.d(TAG, StringDecoder.decode("", ""))
        return Result.success()
    }
}
