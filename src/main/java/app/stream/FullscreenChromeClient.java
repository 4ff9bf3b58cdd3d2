/*
 * Moves a WebView's custom fullscreen view into the fragment's layout and back, switching the host
 * activity in and out of fullscreen. The view and its callback are kept on fragment as customView
 * and customViewCallback, so onShowCustomView and onHideCustomView share that state and only one
 * custom view is held at a time. viewerMode picks viewerContainer instead of mapContainer, and
 * both methods make the same choice so that removeView finds the view added earlier.
 */
package app.stream;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.solvorio.MainActivity;

public final class FullscreenChromeClient extends WebChromeClient {
    public final MapFragment fragment;
    public final boolean viewerMode;

    public FullscreenChromeClient(MapFragment mapFragment, boolean viewerMode) {
        this.fragment = mapFragment;
        this.viewerMode = viewerMode;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks console messages as handled, so WebView does not log them itself;
        // the message text is read and then discarded.
        if (consoleMessage == null) {
            return false;
        }
        consoleMessage.message();
        return true;
    }

    @Override
    public final void onHideCustomView() {
        View view = this.fragment.customView;
        if (view == null) {
            return;
        }
        MapFragment mapFragment = this.fragment;
        ViewGroup viewGroup = this.viewerMode ? mapFragment.viewerContainer : mapFragment.mapContainer;
        viewGroup.removeView(view);
        this.fragment.customView = null;
        WebChromeClient.CustomViewCallback customViewCallback = this.fragment.customViewCallback;
        if (customViewCallback != null) {
            // Notifies WebView through the stored callback before the callback is dropped.
            customViewCallback.onCustomViewHidden();
        }
        this.fragment.customViewCallback = null;
        androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setFullscreen(false);
        }
        // Undoes the rest of what onShowCustomView set, except in the viewer, which keeps the
        // navigation hidden and the screen on for as long as it is open.
        if (!this.viewerMode) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).updateNavVisibility(true);
            }
            this.fragment.setKeepScreenOn(false);
        }
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        if (view == null || customViewCallback == null) {
            return;
        }
        // A second show request while a view is already active is refused by reporting it hidden
        // right away.
        if (this.fragment.customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        this.fragment.customView = view;
        this.fragment.customViewCallback = customViewCallback;
        MapFragment mapFragment = this.fragment;
        ViewGroup viewGroup = this.viewerMode ? mapFragment.viewerContainer : mapFragment.mapContainer;
        // -1 is MATCH_PARENT, so the view fills the container; the 8 below is View.GONE, which
        // hides the loading spinner.
        viewGroup.addView(view, new FrameLayout.LayoutParams(-1, -1));
        View progressLoading = this.fragment.progressLoading;
        progressLoading.setVisibility(8);
        androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setFullscreen(true);
        }
        androidx.fragment.app.FragmentActivity activity2 = this.fragment.getActivity();
        if (activity2 instanceof MainActivity) {
            ((MainActivity) activity2).updateNavVisibility(false);
        }
        this.fragment.setKeepScreenOn(true);
    }
}
