/*
 * Handles incoming Firebase Cloud Messaging messages and token refreshes for the library. The data
 * payload and the notification payload of each message are checked separately. A non-empty data
 * map enqueues a one-time MyWorker job through WorkManager. A notification payload is rebuilt as a
 * local notification whose tap opens the intent that AdManager2 supplies. A new registration token
 * is passed to the callback registered on AdManager2, if one is set.
 */
package com.example.ad_lib.firebase

import decoder.StringDecoder

import ad.event.AdManager2

import app.core.AppLog

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.example.ad_lib.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        /**
         * Runs once, when the class is first initialized, before any message is handled.
         */
        init {
            StringDecoder.decode("", "")
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLog.log(StringDecoder.decode("", "") + remoteMessage.from)
        val data = remoteMessage.data
        // The two checks are independent, so a message with both a data and a notification payload
        // enqueues the worker and also posts a notification.
        if (data.isNotEmpty()) {
            AppLog.log(StringDecoder.decode("", "") + remoteMessage.from)
            val work = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
            WorkManager.getInstance(this).beginWith(work).enqueue()
        }
        val notification = remoteMessage.notification
        if (notification != null) {
            AppLog.log(StringDecoder.decode("", "") + remoteMessage.from)
            // The same resource id is used for the builder here and for the channel created below,
            // so the notification lands on that channel.
            val CHANNEL_ID = getString(R.string.default_notification_channel_id)
            val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .setSound(soundUri)
            val app = AdManager2.getApplication()
            val intent: Intent? = AdManager2.getPendingIntent()
            // With no intent from AdManager2, the notification is posted without a tap action.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Request code 0 is the same for every message, and FLAG_IMMUTABLE keeps other
                // apps from filling in the wrapped intent.
                val pend: PendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                notificationBuilder.setContentIntent(pend)
            }
            val notificationManager = getSystemService(StringDecoder.decode("", "")) as NotificationManager

            // This runs on every notification, and NotificationChannel requires API 26. Creating a
            // channel id that already exists does not reset the user's settings for it.
            val channel = NotificationChannel(CHANNEL_ID, StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)

            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }

    override fun onNewToken(token: String) {
        AppLog.log(StringDecoder.decode("", "") + token)
        // Empty tokens are ignored, and the null-safe call skips forwarding when no callback is
        // registered.
        if (!TextUtils.isEmpty(token)) {
            val callBack = AdManager2.callback
            callBack?.onFCMTokenCallBack(true, token, null)
        }
    }
}
