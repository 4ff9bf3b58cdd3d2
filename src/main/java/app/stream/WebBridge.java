/*
 * Lets JavaScript in a WebView call into the app: every method reads the activity of fragment and
 * posts a Runnable to its main thread with runOnUiThread, because JavaScript interface methods are
 * called on a WebView background thread rather than the UI thread. When fragment is detached,
 * getActivity returns null and the call is dropped without any error reaching the page. Device and
 * favorites actions are aimed at viewerFragment, while the activity always comes from fragment.
 */
package app.stream;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.api.MultiTaskRunnable;
import app.api.ToastNotifier;

public final class WebBridge {
    public final MapFragment fragment;
    /**
     * Only exitFullscreen reads this, and it forwards the value unchanged.
     */
    public final boolean fullscreen;
    public final MapFragment viewerFragment;

    public WebBridge(MapFragment fragment, MapFragment viewerFragment, boolean fullscreen) {
        this.fragment = fragment;
        this.viewerFragment = viewerFragment;
        this.fullscreen = fullscreen;
    }

    @JavascriptInterface
    public final void enterFullscreen() {
        MapFragment mapFragment = this.fragment;
        Activity activity = mapFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new MapLoadRunnable(mapFragment, 1));
        }
    }

    @JavascriptInterface
    public final void exitFullscreen() {
        MapFragment mapFragment = this.fragment;
        Activity activity = mapFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new MultiTaskRunnable(1, mapFragment, this.viewerFragment, this.fullscreen));
        }
    }

    @JavascriptInterface
    public final void setActiveCount(int count) {
        MapFragment mapFragment = this.fragment;
        Activity activity = mapFragment.getActivity();
        if (activity != null) {
            // count is forwarded with no range check here.
            activity.runOnUiThread(new MapPageAction(mapFragment, 1, count));
        }
    }

    @JavascriptInterface
    public final void setBasemapMode(String mode) {
        MapFragment mapFragment = this.fragment;
        Activity activity = mapFragment.getActivity();
        if (activity != null) {
            // mode comes straight from the page and may be null; it is forwarded unchanged.
            activity.runOnUiThread(new MapPageAction(mapFragment, 3, mode));
        }
    }

    @JavascriptInterface
    public final void setVideoImmersive(boolean immersive) {
        MapFragment mapFragment = this.fragment;
        Activity activity = mapFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ToastNotifier(mapFragment, immersive));
        }
    }

    @JavascriptInterface
    public final void showFavorites() {
        MapFragment mapFragment = this.fragment;
        Activity activity = mapFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new MapPageAction(mapFragment, 2, this.viewerFragment));
        }
    }

    @JavascriptInterface
    public final void startShareFlow(String deviceId, String action) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            // The two device actions share DeferredMapAction and differ only in the last argument,
            // 0 here and 1 in toggleFavorite.
            activity.runOnUiThread(new DeferredMapAction(this.viewerFragment, deviceId, action, 0));
        }
    }

    @JavascriptInterface
    public final void toggleFavorite(String deviceId, String name) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            // The injected map script passes the marker name as name, or the device id when the
            // marker has no name.
            activity.runOnUiThread(new DeferredMapAction(this.viewerFragment, deviceId, name, 1));
        }
    }
}
