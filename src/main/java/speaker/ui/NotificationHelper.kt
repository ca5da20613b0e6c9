/*
 * Builds the service notification and registers the low-importance channel it posts to. Both use
 * the same channel id string. On Android O and later the channel must exist before the
 * notification is posted, and on earlier versions createChannel does nothing. Tapping the
 * notification opens MainActivity.
 */
package speaker.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pellalor.hoel.remove.water.speaker.MainActivity
import com.pellalor.hoel.speaker.cleaner.remove.water.R

fun buildNotification(context: Context): Notification {
    val notifIntent = Intent(context, MainActivity::class.java)
    // FLAG_IMMUTABLE exists only from API 23. Newer Android versions require a mutability flag on
    // pending intents.
    val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_IMMUTABLE
    } else {
        0
    }

    val pendingIntent =
        PendingIntent.getActivity(context, 0, notifIntent, flags)

    val builder = NotificationCompat.Builder(
        context,
        "com.example.soundapp.remove.water.speaker.NOTIF_CHANNEL_ID"
    )
        .setSmallIcon(R.drawable.ic_volume_up)
        .setContentTitle(context.getString(R.string.notification_title))
        .setContentText(context.getString(R.string.notification_content))
        .setContentIntent(pendingIntent)
        .setCategory(Notification.CATEGORY_SERVICE)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setAllowSystemGeneratedContextualActions(false)

    return builder.build()

}

// Creates the notification channel used by the service notification (Android O and later).
fun createChannel(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val description =
            context.getString(R.string.notification_channel_description)
        // Low importance makes the channel silent, and badge, lights and vibration are also off.
        val channel = NotificationChannel(
            "com.example.soundapp.remove.water.speaker.NOTIF_CHANNEL_ID",
            "Speaker cleaner Notification Channel",
            NotificationManager.IMPORTANCE_LOW
        )
        channel.description = description
        channel.setShowBadge(false)
        channel.enableLights(false)
        channel.enableVibration(false)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Recreating an existing channel with the same id does not duplicate it, so repeated calls
        // are harmless.
        notificationManager.createNotificationChannel(channel)
    }
}
