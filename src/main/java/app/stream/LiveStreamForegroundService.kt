/*
 * Keeps the live stream in the foreground with an ongoing "live" notification that shows the
 * viewer count. The live screen sends com.solvorio.LIVE_STREAM_START (enter the foreground),
 * LIVE_STREAM_UPDATE (new count, extra viewers_count) and LIVE_STREAM_STOP (leave the foreground
 * and stop). Tapping the notification opens the app.
 */
package app.stream

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.solvorio.MainActivity
import com.solvorio.R

/**
 * Each start command is routed by its action: START promotes the service to the foreground, UPDATE
 * re-posts the notification, and STOP removes it and ends the service. START and UPDATE both build
 * the notification with buildNotification from the viewers_count extra and post it under one
 * NOTIFICATION_ID, so every update replaces the notification that START showed.
 */
class LiveStreamForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra or a null intent gives 0 viewers; a null intent also matches no action,
        // so nothing happens.
        val viewers = intent?.getIntExtra("viewers_count", 0) ?: 0
        when (intent?.action) {
            "com.solvorio.LIVE_STREAM_START" -> {
                // From API 30 the foreground type declares camera and microphone use; on earlier
                // versions 0 passes no type.
                val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                } else 0
                ServiceCompat.startForeground(this, NOTIFICATION_ID, buildNotification(viewers), type)
            }
            "com.solvorio.LIVE_STREAM_UPDATE" ->
                getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, buildNotification(viewers))
            "com.solvorio.LIVE_STREAM_STOP" -> {
                // STOP_FOREGROUND_REMOVE also takes the notification down before stopSelf ends the
                // service.
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // After the system kills the service it is not recreated, so no null-intent restart
        // follows.
        return START_NOT_STICKY
    }

    private fun buildNotification(viewers: Int): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        // Channels exist only from API 26; creating one again with the same id keeps the existing
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.live_notification_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Ongoing keeps the notification from being swiped away, and only-alert-once keeps count
        // updates silent.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle(getString(R.string.live_notification_title))
            .setContentText(getString(R.string.live_notification_viewers, viewers))
            .setContentIntent(open)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    private companion object {
        const val CHANNEL_ID = "live_stream"
        const val NOTIFICATION_ID = 2001
    }
}
