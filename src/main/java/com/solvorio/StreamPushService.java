/*
 * Turns data messages into tappable notifications and keeps the push token registered. c posts a
 * notification only when the token in auth_prefs matches the account saved in stream_push and the
 * message carries a deviceId. d stores a new push token in stream_push and passes it to
 * PushRegistry. Both methods use the stream_push preferences file, under different keys.
 */
package com.solvorio;

import L.o_2;

import app.api.PushRegistry;

import com.google.firebase.messaging.FirebaseMessagingService;

import t2.u;

public final class StreamPushService extends FirebaseMessagingService {
    @Override
    public final void c(u message) {
        android.content.SharedPreferences auth = getSharedPreferences("auth_prefs", android.content.Context.MODE_PRIVATE);
        String token = auth.getString("token", null);
        if (token == null) return;

        android.content.SharedPreferences prefs = getSharedPreferences("stream_push", android.content.Context.MODE_PRIVATE);
        String account = prefs.getString("account", null);
        // A missing account also stops here, because equals returns false for null.
        if (!token.equals(account)) return;

        String deviceId = (String) message.a().get("deviceId");
        if (deviceId == null) return;

        // On API 33 and up, nothing is shown unless M.c_2.a returns 0 for the notification
        // permission.
        if (android.os.Build.VERSION.SDK_INT >= 33 &&
                M.c_2.a(this, "android.permission.POST_NOTIFICATIONS") != 0) {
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
        o_2 builder = new o_2(this, "favorite_streams");
        builder.s.icon = android.R.drawable.ic_menu_view;
        String title = (String) message.a().get("title");
        builder.e = o_2.b(title != null ? title : "SwitchCam");
        String body = (String) message.a().get("body");
        builder.f = o_2.b(body != null ? body : "");
        builder.g = contentIntent;
        builder.c(16, true);
        manager.notify(notificationId, builder.a());
    }

    @Override
    public final void d(String token) {
        getSharedPreferences("stream_push", android.content.Context.MODE_PRIVATE)
                .edit()
                .putString("token", token)
                .apply();
        PushRegistry.registerToken(this, token);
    }
}
