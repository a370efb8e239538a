/*
 * Receives callbacks from the igexin push SDK and turns each transmitted payload into a local
 * system notification. The client id sent by the SDK is stored in SharedPrefs. A transmit
 * message's payload is decoded as UTF-8 JSON, and its title and content fields fill a
 * high-importance notification on a fixed channel with a custom sound. Tapping the notification
 * opens the app's launch activity. Clicks on notification messages shown by the SDK are reported
 * to MobclickAgent, and the other callbacks only defer to the base class.
 */
package com.raltedex.platform.service

import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.raltedex.platform.R
import com.raltedex.platform.store.SharedPrefs
import com.umeng.analytics.MobclickAgent

import kotlin.text.Charsets

import org.json.JSONObject

class MaskPushIntentService : GTIntentService() {
    /**
     * Id for the next posted notification. It increases after each post, so successive messages
     * stack instead of replacing one another, and it starts again at 1 whenever a new service
     * instance is created.
     */
    private var notifyId = 1
    override fun onReceiveServicePid(context: Context?, pid: Int) {
        super.onReceiveServicePid(context, pid)
    }

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        // A null client id is stored as an empty string.
        SharedPrefs.instance.clientId = clientId ?: ""
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        try {
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            // Points at the raw notify resource in this package and serves as the sound for both
            // the channel and the notification.
            val path = Uri.parse("android.resource://${packageName}/${R.raw.notify}")
            // The channel is created before every message on API 24 and later, under the same id
            // the builder below uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val audioAttr = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
                val notificationChannelCompat =
                    NotificationChannelCompat.Builder("com.raltedex.platform.message", NotificationManagerCompat.IMPORTANCE_HIGH).run {
                        setName("消息")
                        setSound(path, audioAttr)
                        build()
                    }
                notificationManagerCompat.createNotificationChannel(notificationChannelCompat)
            }
            val launchIntent = packageManager.getLaunchIntentForPackage("com.raltedex.platform")
            // API 31 (S) and later demand an explicit mutability flag, so FLAG_IMMUTABLE is used
            // there. Older versions use FLAG_UPDATE_CURRENT, which refreshes any existing pending
            // intent with request code 0.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val currentIntent = PendingIntent.getActivity(
                this,
                0,
                launchIntent,
                flag
            )
            // A null msg throws here. That exception, or malformed JSON on the next line, lands in
            // the catch below and no notification is posted.
            val message = String(msg!!.payload, Charsets.UTF_8)
            // optString returns an empty string for a missing key, so {"title":"A"} gives title A
            // with empty text.
            val json = JSONObject(message)
            val notification = NotificationCompat.Builder(this, "com.raltedex.platform.message").run {
                setContentTitle(json.optString("title"))
                setContentText(json.optString("content"))
                setAutoCancel(true)
                setWhen(System.currentTimeMillis())
                setSound(path)
                setSmallIcon(R.mipmap.ic_notification)
                setContentIntent(currentIntent)
                setLargeIcon(BitmapFactory.decodeResource(this@MaskPushIntentService.resources, R.mipmap.ic_notification_large))
                build()
            }
            // Posts with the current id and then increments it, so the first message uses 1 and
            // the second uses 2.
            notificationManagerCompat.notify(notifyId++, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        super.onReceiveOnlineState(context, online)
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
        super.onReceiveCommandResult(context, cmdMessage)
    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
        super.onNotificationMessageArrived(context, msg)
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
        super.onNotificationMessageClicked(context, msg)
        // Records a notification_clicked analytics event after the base handling.
        MobclickAgent.onEvent(this, "notification_clicked")
    }

    override fun onReceiveDeviceToken(context: Context?, token: String?) {
        super.onReceiveDeviceToken(context, token)
    }
}
