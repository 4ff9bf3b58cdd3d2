/*
 * Push messages (StreamPushService): a message about a stream becomes a notification that opens
 * MainActivity on that stream, but only for the account the push token is registered to; a new
 * token is stored for registration.
 */
package com.solvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Exercises StreamPushService's message and token callbacks. setUp grants the notification
 * permission, creates the service and stores "session-a" as the signed-in session; each message
 * test then stores the account the push registration belongs to, and a notification appears only
 * when that account matches the session. Notifications are found by the hash code of the stream's
 * deviceId.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamPushServiceTest {
    private Context context;
    private StreamPushService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Granted so notification posting is not blocked on API levels that require this
        // permission.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service = Robolectric.setupService(StreamPushService.class);
        // commit writes synchronously, so the service reads the session at once.
        context.getSharedPreferences("auth_prefs", 0).edit().putString("token", "session-a").commit();
    }

    /**
     * Carries the deviceId, title and body data keys the service turns into a notification.
     */
    private static RemoteMessage message(String deviceId) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("deviceId", deviceId).addData("title", "Alpha is live").addData("body", "Tap to watch").build();
    }

    @Test
    public void messageForTheRegisteredAccountOpensTheStream() {
        // Matches the session stored in setUp, so the message should be shown.
        context.getSharedPreferences("stream_push", 0).edit().putString("account", "session-a").commit();
        service.onMessageReceived(message("dev-1"));

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification id is deviceId.hashCode(), so "dev-1".hashCode() finds it.
        Notification notification = shadowOf(manager).getNotification("dev-1".hashCode());
        assertEquals("Alpha is live", shadowOf(notification).getContentTitle().toString());
        // The tap intent must carry the stream's deviceId and target MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("dev-1", tap.getStringExtra("pushDeviceId"));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void messageForAnotherAccountIsDropped() {
        // Differs from the session "session-a", so the message must produce no notification.
        context.getSharedPreferences("stream_push", 0).edit().putString("account", "session-b").commit();
        service.onMessageReceived(message("dev-2"));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNull(shadowOf(manager).getNotification("dev-2".hashCode()));
    }

    @Test
    public void newTokenIsStored() {
        service.onNewToken("fcm-token-1");
        // The new token lands in stream_push under "token", where registration reads it.
        assertEquals("fcm-token-1", context.getSharedPreferences("stream_push", 0).getString("token", null));
    }
}
