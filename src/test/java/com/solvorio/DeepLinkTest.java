/*
 * The app's own links, opened into MainActivity: switchcamapp://auth?token=… turns a server
 * session token into a signed-in session and shows the profile (TelegramAuthAction), and a
 * switchcamapp://stream link without a usable token tells the user the stream is missing.
 */
package com.solvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.auth.AuthManager;
import app.stream.ProfileFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    /**
     * getInputStream throws an IOException on an error status, so a failed call fails the test
     * instead of returning a body.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://service.example" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A session token of the server stand-in, got through its e-mail code sign-in. */
    private static String sessionToken(String email) throws Exception {
        // A code has to be requested first; verify returns JSON whose "token" field is the session
        // token.
        post("/api/auth/email-otp/request", new JSONObject().put("email", email));
        return post("/api/auth/email-otp/verify",
                new JSONObject().put("email", email).put("code", Api.lastEmailCode(email))).getString("token");
    }

    private static MainActivity open(String link) {
        // setup() takes the activity through create, start and resume, so the link in the
        // ACTION_VIEW intent is handled while it starts.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                .setup().get();
    }

    private static void settle(int rounds) throws InterruptedException {
        // Each round moves the looper clock 100 ms and sleeps 25 ms of real time, so network
        // threads can post back.
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    @Test
    public void authLinkSignsInAndShowsTheProfile() throws Exception {
        String token = sessionToken("link@example.com");
        MainActivity activity = open("switchcamapp://auth?token=" + token);
        AuthManager auth = new AuthManager(activity);
        // Polls up to 200 rounds, about 20 s of looper time and 5 s of real sleep, until some
        // toast appears; the toast marks the end of the sign-in that runs in the background.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) settle(1);
        assertTrue(auth.isLoggedIn());
        assertEquals(activity.getString(R.string.telegram_auth_link_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.currentFragment instanceof ProfileFragment);
    }

    @Test
    public void streamLinkWithBlankTokenSaysTheStreamIsMissing() throws Exception {
        // "%20" decodes to a single space, so the token is present but blank.
        open("switchcamapp://stream?token=%20");
        ShadowLooper.idleMainLooper();
        settle(2);
        // The string is taken from the application, since the activity was not kept.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.shared_stream_missing), ShadowToast.getTextOfLatestToast());
    }
}
