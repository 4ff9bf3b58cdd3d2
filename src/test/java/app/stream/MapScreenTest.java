/*
 * The map screen against the server stand-in: the map page's files come from the assets under
 * /__sc_map/ while other app-host GETs are proxied with CORS headers and other methods are left
 * to the WebView; a shared-stream token that the server does not know reports "not_found", and a
 * known one loads the viewer page and opens the shared device in it; the star saves a device as a
 * favourite and a second tap removes it; the source filter narrows the markers and the count;
 * the basemap button cycles the stored basemap; the share flow hands the server's link to the
 * share sheet; a stream's details open the broadcast-location dialog, which leads back to them.
 */
package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import app.api.BasemapSettings;
import app.api.StreamListItem;
import app.map.MapStreamPoint;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * Robolectric hosts MapFragment and its WebViews, and the StubServer answers the proxied,
 * favourite and share calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapScreenTest {

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    /**
     * A minimal request in which only the URL and method vary. It claims to be a sub-resource load
     * with no headers, gesture or redirect.
     */
    private static WebResourceRequest request(String method, String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String text(WebResourceResponse response) throws IOException {
        // Reads the whole response body as UTF-8 text. The stream is consumed, so each response
        // can be read only once.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), running queued main-looper work on each
     * round. The final idle runs whatever the last callback posted, including when the condition
     * already held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field ("token", "url") of the server's share link for the device. */
    private static String shareLink(String deviceId, String field) throws Exception {
        // Asks the server directly through the fragment's proxy client, so the test sees the same
        // token and URL that the app's share and open flows receive.
        Request request = new Request.Builder().url("https://service.example/api/share/for-device?deviceId=" + deviceId).build();
        // try-with-resources closes the response. The field must be present in the JSON, or
        // getString throws.
        try (Response response = MapFragment.Companion.getProxyClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString(field);
        }
    }

    @Test
    public void mapPageComesFromTheAssetsAndOnlyGetRequestsAreProxied() throws Exception {
        // The client is built around a fresh, unattached MapFragment. Only shouldInterceptRequest
        // is exercised, always with a null WebView.
        MapViewClient client = new MapViewClient(new MapFragment(), RuntimeEnvironment.getApplication(), "test-agent", null,
                MapFragment.Companion.getProxyClient(), false, false);

        // A path under /__sc_map/ on the app host is served from the bundled assets. The query
        // does not affect which file is chosen, and the HTML comes back as text/html.
        WebResourceResponse page = client.shouldInterceptRequest(null, request("GET", "https://app.example/__sc_map/map.html?lang=en"));
        assertEquals("text/html", page.getMimeType());
        assertTrue(text(page).contains("map.js"));
        // The MIME type follows the file's extension, so .js is served as application/javascript.
        assertEquals("application/javascript",
                client.shouldInterceptRequest(null, request("GET", "https://app.example/__sc_map/map.js")).getMimeType());
        // A path containing ".." and a URL on another host both get null, which leaves the load to
        // the WebView.
        assertNull(client.shouldInterceptRequest(null, request("GET", "https://app.example/__sc_map/../secret.html")));
        assertNull(client.shouldInterceptRequest(null, request("GET", "https://other.example/x.js")));

        // Only GET is proxied, so a POST to the app host also returns null.
        assertNull(client.shouldInterceptRequest(null, request("POST", "https://app.example/api/favorites")));
        // A GET on the app host outside /__sc_map/ is fetched through the proxy client. The
        // response keeps the server's status and JSON and adds "Access-Control-Allow-Origin: *".
        WebResourceResponse proxied = client.shouldInterceptRequest(null,
                request("GET", "https://app.example/api/share/for-device?deviceId=map-test-device"));
        assertEquals(200, proxied.getStatusCode());
        assertEquals("*", proxied.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals("map-test-device", new JSONObject(text(proxied)).getString("deviceId"));
    }

    private static MapFragment startMap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapFragment fragment = new MapFragment();
        // commitNow attaches the fragment at once, so its view exists when startMap returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static MapStreamPoint point(String deviceId, String source) {
        // Every point sits at 48.0, 2.0. Points differ only in device id and source, and the name
        // is the id followed by " name".
        return new MapStreamPoint(deviceId, deviceId + " name", "", 48.0, 2.0, false, source, 3, Collections.emptyList());
    }

    @Test
    public void sharedStreamTokenIsResolvedAndOpenedInTheViewer() throws Exception {
        MapFragment fragment = startMap();

        AtomicReference<Object[]> result = new AtomicReference<>();
        // For an unknown token, openPendingStream reports false with "not_found" through the
        // callback, then clears the token and the loading flag.
        fragment.pendingStreamToken = "no-such-token";
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        fragment.pendingStreamCallback = (ok, reason) -> { result.set(new Object[]{ok, reason}); return Unit.INSTANCE; };
        fragment.openPendingStream();
        waitFor(() -> result.get() != null);
        assertEquals(Boolean.FALSE, result.get()[0]);
        assertEquals("not_found", result.get()[1]);
        assertNull(fragment.pendingStreamToken);
        assertFalse(fragment.loadInProgress);

        result.set(null);
        // A real token, taken from the server's share link for this device.
        fragment.pendingStreamToken = shareLink("map-shared-device", "token");
        fragment.pendingStreamCallback = (ok, reason) -> { result.set(new Object[]{ok, reason}); return Unit.INSTANCE; };
        fragment.openPendingStream();
        // Success is not reported yet. The viewer WebView is created and loaded first, and opening
        // the device waits in pendingOpen until the page is ready.
        waitFor(() -> fragment.markerVideoWebView != null);
        WebView viewer = fragment.markerVideoWebView;
        assertNotNull(viewer);
        ShadowWebView shadowViewer = shadowOf(viewer);
        // The viewer loads the same asset-backed map page, with the language in its query.
        assertTrue(shadowViewer.getLastLoadedUrl().startsWith("https://app.example/__sc_map/map.html?lang="));
        assertNotNull(fragment.pendingOpen);
        assertNotNull(shadowViewer.getJavascriptInterface("AndroidBridge"));

        // The viewer page has loaded (what MapViewClient.onPageFinished does for it): the pending
        // open asks the page to open the device.
        Function0<?> open = fragment.pendingOpen;
        // pendingOpen is cleared before the stored open is invoked, so the call below is its only
        // run.
        fragment.viewerReady = true;
        fragment.pendingOpen = null;
        open.invoke();
        // The script sent to the page names the device to open.
        assertTrue(shadowViewer.getLastEvaluatedJavascript().contains("map-shared-device"));
        // The page answers that the viewer is open.
        shadowViewer.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        // Answering "true" completes the open. The viewer shows, the map controls hide, the
        // callback gets true, and the token and loading flag are cleared.
        assertEquals(View.VISIBLE, fragment.viewerContainer.getVisibility());
        assertEquals(View.GONE, fragment.mapControls.getVisibility());
        assertEquals(Boolean.TRUE, result.get()[0]);
        assertNull(fragment.pendingStreamToken);
        assertFalse(fragment.loadInProgress);
    }

    @Test
    public void starSavesTheDeviceAsFavouriteAndASecondTapRemovesIt() throws Exception {
        MapFragment fragment = startMap();
        // For a device not yet among the favourites, openViewer2 saves it through the server and
        // shows the saved toast. waitFor covers the round trip.
        fragment.openViewer2("fav-device", "Fav device");
        waitFor(() -> fragment.getFavoriteIds().contains("fav-device"));
        assertTrue(fragment.getFavoriteIds().contains("fav-device"));
        assertEquals(fragment.getString(com.solvorio.R.string.favorite_saved), ShadowToast.getTextOfLatestToast());

        // The same call again removes the device, so each call flips its favourite state.
        fragment.openViewer2("fav-device", "Fav device");
        waitFor(() -> !fragment.getFavoriteIds().contains("fav-device"));
        assertFalse(fragment.getFavoriteIds().contains("fav-device"));
    }

    @Test
    public void sourceFilterNarrowsTheMarkersAndBasemapButtonCyclesTheBasemap() {
        MapFragment fragment = startMap();
        // Three markers: one with source "studio" and two with source "mobile".
        fragment.setMarkers(Arrays.asList(point("studio-1", "studio"), point("mobile-1", "mobile"), point("mobile-2", "mobile")));
        // With no source filter and 3 passed, the count shows 3. Setting sourceFilter to "studio"
        // and calling again with null leaves the single studio marker.
        fragment.applyFilters(3);
        TextView count = fragment.requireView().findViewById(com.solvorio.R.id.tv_active_count);
        assertEquals(fragment.getString(com.solvorio.R.string.map_active_count, 3), count.getText().toString());
        fragment.sourceFilter = "studio";
        fragment.applyFilters(null);
        assertEquals(fragment.getString(com.solvorio.R.string.map_active_count, 1), count.getText().toString());

        // The listener built with 6 acts on the basemap. From the default it advances to "light",
        // stores that choice and relabels the button.
        new ViewerClickListener(fragment, 6).onClick(null);
        assertEquals("light", BasemapSettings.getBasemap(fragment.requireContext()));
        TextView basemap = fragment.requireView().findViewById(com.solvorio.R.id.btn_map_basemap);
        assertEquals(fragment.getString(com.solvorio.R.string.map_basemap_light), basemap.getText().toString());
    }

    @Test
    public void shareFlowHandsTheServersLinkToTheShareSheet() throws Exception {
        MapFragment fragment = startMap();
        // searchMarkers with "share" fetches the device's share link from the server and opens the
        // share sheet once the link arrives.
        fragment.searchMarkers("share-device", "share");
        AtomicReference<Intent> started = new AtomicReference<>();
        // Started activities are taken one per poll, and the first one found is kept so later
        // polls do not lose it.
        waitFor(() -> {
            Intent next = shadowOf(fragment.requireActivity()).getNextStartedActivity();
            if (next != null) started.set(next);
            return started.get() != null;
        });
        assertEquals(Intent.ACTION_CHOOSER, started.get().getAction());
        // The chooser carries the send intent in EXTRA_INTENT, and its text must equal the
        // server's share URL exactly.
        Intent send = started.get().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shareLink("share-device", "url"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void detailsOpenTheBroadcastLocationWhichLeadsBackToThem() {
        MapFragment fragment = startMap();
        // A stream that ended a minute ago at latitude 52.52 and longitude 13.405.
        StreamListItem item = new StreamListItem("past-device", "Past stream", 0, "", false, "mobile",
                Collections.emptyList(), System.currentTimeMillis() - 60_000L, 52.52, 13.405);
        fragment.loadMarkerDetails(item);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        // The neutral button of the details dialog opens the broadcast-location dialog.
        details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView map = findWebView(location.getWindow().getDecorView());
        assertNotNull(map);
        // The location dialog's WebView loads the bundled page, with the coordinates written into
        // the query as plain decimals.
        assertEquals("file:///android_asset/broadcast-location.html?lat=52.52&lng=13.405", shadowOf(map).getLastLoadedUrl());
        // Dismissing the location dialog brings up a new details dialog, not the earlier instance.
        location.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != location && again.isShowing());
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
