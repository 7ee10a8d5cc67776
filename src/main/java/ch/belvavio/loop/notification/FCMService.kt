/*
 * Turns each incoming Firebase message into a posted notification: the "url" data entry and the
 * notification title and body go to NotificationHelper, which builds the notification. New tokens
 * are only logged.
 */
package ch.belvavio.loop.notification

import android.util.Log
import ch.belvavio.loop.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {

    val TAG = "ABC::"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "message received")
        Log.d(TAG, "Message data payload:" + remoteMessage.data)
        Log.d(TAG, "From: " + remoteMessage.from)

        // Result is unused; only throws when there is no data payload map.
        remoteMessage.data?.isNotEmpty()!!
        Log.d(TAG, "Message data payload: " + remoteMessage.getData())
        // A missing "url" key becomes an empty string, which is still put into the tap intent.
        val url = remoteMessage.data["url"] ?: ""


        var msg: String = ""
        var title: String = ""

        // With no notification part, title and body stay empty; the app name is used only when the
        // title is null.
        remoteMessage.notification?.let {
            title = it.title ?: getString(R.string.app_name)
            msg = it.body ?: ""
            Log.d(TAG, "Message Notification Body: " + it.body)
        }

        val notificationHelper = NotificationHelper(this)
        val notification = notificationHelper.getSyncNotification(title, msg , url)
        // The fixed id 1 makes each message replace the one shown before instead of stacking.
        notificationHelper.push(1, notification)
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        Log.d(TAG, "New token : $s")
    }

}
