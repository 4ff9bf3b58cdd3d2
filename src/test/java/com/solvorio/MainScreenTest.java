/*
 * MainActivity against the server stand-in: the flame button opens the top stream and says so
 * when nothing is live, a map video leaving fullscreen gives back the bars and the screen timeout,
 * and the search sheet loads the live streams into its list.
 */
package com.solvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import app.api.StreamListItem;
import app.stream.FullscreenChromeClient;
import app.stream.MapFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A bit mask: ANDing the window flags with it gives KEEP_ON when the flag is set and 0 when it
     * is not.
     */
    private static final int KEEP_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    private MainActivity activity;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // Each test starts from Api.reset(); the flame test expects that no stream is live after
        // it.
        Api.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void settle() throws InterruptedException {
        // Moves the looper 100 ms and sleeps 25 ms, so results from background threads can be
        // posted and run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(25);
    }

    /**
     * Searches depth first and returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void flameButtonWithoutALiveStreamSaysSo() throws Exception {
        activity.dockTop.performClick();
        // Polls until any toast appears, at most 200 rounds.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) settle();
        assertEquals(activity.getString(R.string.top_stream_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapVideoLeavingFullscreenGivesBackTheBarsAndTheScreenTimeout() {
        // The client is built directly on the map fragment the activity is showing.
        FullscreenChromeClient chrome = new FullscreenChromeClient((MapFragment) activity.currentFragment, false);
        // The visibilities before fullscreen are saved, so the restore is checked against the
        // start state rather than fixed values.
        int dock = activity.bottomDock.getVisibility();
        int bar = activity.bottomBar.getVisibility();
        // The view and the empty callback only trigger fullscreen; nothing else is checked about
        // them.
        chrome.onShowCustomView(new View(activity), () -> { });
        assertEquals(View.GONE, activity.bottomDock.getVisibility());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertEquals(KEEP_ON, activity.getWindow().getAttributes().flags & KEEP_ON);

        chrome.onHideCustomView();
        assertEquals(dock, activity.bottomDock.getVisibility());
        assertEquals(bar, activity.bottomBar.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & KEEP_ON);
    }

    @Test
    public void searchSheetListsTheLiveStream() throws Exception {
        // Opens a server session for device "cam-7", so exactly one stream is live when the sheet
        // loads.
        HttpURLConnection connection = (HttpURLConnection)
                new URL("https://service.example/stream-api/api/stream/session").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"deviceId\":\"cam-7\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());

        activity.showSearchSheet();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The list is found by walking the sheet's view tree, since it is looked up by type.
        ListView list = findList(sheet.getWindow().getDecorView());
        assertNotNull(list);
        // The adapter fills once the list request returns; polls until it holds at least one item.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("cam-7", ((StreamListItem) list.getAdapter().getItem(0)).deviceId);
    }
}
