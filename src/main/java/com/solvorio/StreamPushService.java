/*
 * Turns data messages into tappable notifications and keeps the push token registered. c posts a
 * notification only when the token in auth_prefs matches the account saved in stream_push and the
 * message carries a deviceId. d stores a new push token in stream_push and passes it to
 * PushRegistry. Both methods use the stream_push preferences file, under different keys.
 */
package com.solvorio;

import app.api.PushRegistry;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public final class StreamPushService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        android.content.SharedPreferences auth = getSharedPreferences("auth_prefs", android.content.Context.MODE_PRIVATE);
        String token = auth.getString("token", null);
        if (token == null) return;

        android.content.SharedPreferences prefs = getSharedPreferences("stream_push", android.content.Context.MODE_PRIVATE);
        String account = prefs.getString("account", null);
        // A missing account also stops here, because equals returns false for null.
        if (!token.equals(account)) return;

        String deviceId = (String) message.getData().get("deviceId");
        if (deviceId == null) return;

        // On API 33 and up, nothing is shown unless ContextCompat.checkSelfPermission returns 0 for the notification
        // permission.
        if (android.os.Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }

        android.app.NotificationManager manager = getSystemService(android.app.NotificationManager.class);
        // NotificationChannel exists only from API 26 onward. Creating the same channel id again
        // on each message is allowed.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            String channelId = "favorite_streams";
            android.app.NotificationChannel channel = new android.app.NotificationChannel(channelId,
                    getString(R.string.favorites_title),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        android.content.Intent tap = new android.content.Intent(this, MainActivity.class)
                .putExtra("pushDeviceId", deviceId)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int pendingFlags = android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT;
        // The deviceId hash serves as both the request code and the notification id. A later push
        // for the same device therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT
        // refreshes its pushDeviceId extra.
        android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(this, deviceId.hashCode(), tap, pendingFlags);

        int notificationId = deviceId.hashCode();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "favorite_streams");
        builder.setSmallIcon(android.R.drawable.ic_menu_view);
        String title = (String) message.getData().get("title");
        builder.setContentTitle(title != null ? title : "SwitchCam");
        String body = (String) message.getData().get("body");
        builder.setContentText(body != null ? body : "");
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }

    @Override
    public final void onNewToken(String token) {
        getSharedPreferences("stream_push", android.content.Context.MODE_PRIVATE)
                .edit()
                .putString("token", token)
                .apply();
        PushRegistry.registerPushToken(this, token);
    }
}
