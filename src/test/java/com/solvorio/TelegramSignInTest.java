/*
 * Telegram sign-in against the server stand-in and its Telegram sign-in service: the screen opens
 * the sign-in page with the server's client id and a PKCE challenge, and the page's redirect back
 * to the app (the callback link with the authorization code) ends in a verified session; a
 * callback without a code shows the SDK's error and signs nobody in.
 */
package com.solvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.auth.AuthManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.Api;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelegramSignInTest {

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds (the network work runs on IO threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void callbackWithCodeEndsInVerifiedSession() throws Exception {
        ActivityController<TelegramAuthActivity> controller = Robolectric.buildActivity(TelegramAuthActivity.class).setup();
        TelegramAuthActivity activity = controller.get();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertNotNull(page.getData().getQueryParameter("code_challenge"));
        assertEquals(Api.TELEGRAM_CLIENT_ID, page.getData().getQueryParameter("client_id"));

        // The user signs in on the page, which sends the browser back to the redirect URI.
        HttpURLConnection conn = (HttpURLConnection) new URL(page.getData().toString()).openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        Uri callback = Uri.parse(conn.getHeaderField("Location"));
        conn.disconnect();
        assertEquals("broadcast.example", callback.getHost());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));
        waitFor(activity::isFinishing);

        assertTrue(new AuthManager(activity).isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("extra_telegram_auth_success", false));
    }

    @Test
    public void callbackWithoutCodeShowsTheErrorAndSignsNobodyIn() throws Exception {
        Intent callback = new Intent(Intent.ACTION_VIEW,
                Uri.parse("switchcamapp://telegram-login?error=access_denied&error_description=Cancelled"));
        TelegramAuthActivity activity = Robolectric.buildActivity(TelegramAuthActivity.class, callback).setup().get();
        waitFor(() -> "Cancelled".contentEquals(activity.status.getText()));

        assertFalse(new AuthManager(activity).isLoggedIn());
        assertFalse(activity.completed);
    }
}
