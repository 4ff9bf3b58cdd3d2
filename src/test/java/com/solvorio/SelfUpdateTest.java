/*
 * The self-update flow against the server stand-in (the app is version code 20): a check that
 * finds the installed version says so, "Later" silences the start-up check for that version, and "Update" downloads the APK
 * to cacheDir/updates and hands it to the system installer.
 */
package com.solvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.api.AppUpdateCheckJob;
import app.util.ResultCallback;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;
import stubserver.StubServer;

/**
 * Runs the app's update check in three scenarios against StubServer, whose advertised version each
 * test sets with Api.setAppVersion and the After hook resets. check runs one AppUpdateCheckJob to
 * completion, then drains the main looper so the toast or dialog the job posts is visible to the
 * assertions. The update path then polls, because the download finishes on another thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfUpdateTest {
    /**
     * Built fresh for each test with get() alone, so no lifecycle callbacks run; the tests use it
     * as a context and as the recorder of dialogs and started activities.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        // Started once for the class because every check makes requests to this server.
        StubServer.ensureStarted();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).get();
    }

    @After
    public void restoreServerVersion() {
        // Puts the server's version back so a version set by one test does not leak into the next.
        Api.setAppVersion(1, 1, "1.0");
    }

    private void check(boolean manual) throws InterruptedException {
        // runBlocking returns only after the job ends; manual goes to the job and, as 1 or 0, to
        // ResultCallback.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                new AppUpdateCheckJob(activity, manual, new ResultCallback(manual ? 1 : 0, activity)));
        // Runs what the job posted to the main thread, such as the toast or the update dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkOfTheInstalledVersionSaysItIsTheLatest() throws InterruptedException {
        // Version code 20 equals the app's own, so a manual check finds nothing newer.
        Api.setAppVersion(20, 1, "1.0.17");
        check(true);
        assertEquals(activity.getString(R.string.app_update_latest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterSilencesTheStartUpCheckForThatVersion() throws InterruptedException {
        Api.setAppVersion(21, 1, "1.0.18");
        // A start-up check (manual false) with version 21 shows the update prompt.
        check(false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button records the dismissal under a key built from the offered version
        // code 21.
        assertTrue(activity.getSharedPreferences("app_update_prefs", 0).getBoolean("dismissed_code_21", false));

        check(false);
        // The second start-up check shows no new dialog, so the latest dialog is still the first
        // prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws InterruptedException {
        Api.setAppVersion(21, 1, "1.0.18");
        // Granted so the positive button's path can go on to the installer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        check(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = null;
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the looper each round
        // so a main-thread result can start the installer.
        for (int i = 0; i < 200 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
            if (install == null) Thread.sleep(50);
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // At least 1024 bytes, so an empty or truncated file fails the test.
        assertTrue(new File(new File(activity.getCacheDir(), "updates"), "SwitchCam-update.apk").length() >= 1024);
    }
}
