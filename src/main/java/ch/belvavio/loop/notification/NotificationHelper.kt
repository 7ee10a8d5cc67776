/*
 * Builds and posts the app's notifications on the "new_watchface" channel; tapping one opens
 * ConfigActivity with a URL. On Android 8 and later, createChannels must register that channel
 * before push, because notifications on an unregistered channel are not shown there.
 */
package ch.belvavio.loop.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import ch.belvavio.loop.config.ConfigActivity
import java.util.Random

class NotificationHelper(private val appContext: Context) {

    companion object {
        /**
         * getSyncNotification uses this as the pending intent's request code, not as a
         * notification id.
         */
        const val notificationId = 854
    }

    private val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The check skips registering the channel again; isChannelExist returns false on any
            // exception, so a failed lookup leads to a create attempt.
            if (!isChannelExist("new_watchface")) {
                val mChannel = NotificationChannel("new_watchface", "new_watchface",
                        NotificationManager.IMPORTANCE_DEFAULT)
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    fun getSyncNotification(title: String, msg: String, url: String): Notification {

        // The channel is the one createChannels registers.
        val builder = NotificationCompat.Builder(appContext, "new_watchface")

        val intent = Intent(appContext, ConfigActivity::class.java)
        intent.putExtra(ConfigActivity.KEY_URL, url)

        // The parent stack puts ConfigActivity's declared parent activities beneath it, so
        // pressing Back from it stays in the app.
        val stackBuilder: TaskStackBuilder? = TaskStackBuilder.create(appContext)
        stackBuilder?.addNextIntentWithParentStack(intent)
        // Request code and FLAG_UPDATE_CURRENT are the same for every call, so the single pending
        // intent is reused and its "url" extra is overwritten by the latest notification.
        // Android 12 and later refuse a pending intent that states no mutability.
        val resultPendingIntent: PendingIntent? = stackBuilder?.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        Log.i("NotificationHelper", "title_res: $title")
        Log.i("NotificationHelper", "msg: $msg")
        Log.i("NotificationHelper", "url: $url")

        // Priority, sound and vibration take effect only before Android 8; from then on the
        // channel's default importance governs. The pattern means wait 1 s, vibrate 1 s, wait 1 s,
        // vibrate 1 s, wait 1 s.
        builder
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(android.R.drawable.ic_notification_overlay)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)


        return builder.build()
    }


    fun push(id: Int, notification: Notification) {
        // An id of 0 means pick one: nextInt(1000) gives 0 to 999, so two such pushes can share an
        // id, and the later one replaces the earlier.
        val notifyId = if (id != 0) id else Math.abs(Random().nextInt(1000))

        notificationManager.notify(notifyId, notification)
    }

    fun cancel(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    private fun isChannelExist(channelId : String): Boolean {
        var isExist = false
        try { isExist = notificationManager.getNotificationChannel(channelId) != null
        } catch (e: Exception) { }
        return isExist
    }

}
