/*
 * Checks the result of a readiness script run in the viewer WebView, then either switches the map
 * screen to the viewer or schedules another check.
 */
package app.stream;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.FragmentActivity;

import com.solvorio.MainActivity;

public final class ViewerReadyCallback implements ValueCallback<String> {
    public final Function2 callback;
    public final MapFragment owner;
    public final int retries;
    public final String script;
    public final WebView webView;

    public ViewerReadyCallback(int i, Function2 asyncAction, MapFragment mapFragment, WebView webView, String str) {
        this.owner = mapFragment;
        this.callback = asyncAction;
        this.retries = i;
        this.webView = webView;
        this.script = str;
    }

    @Override
    public final void onReceiveValue(String obj) {
        // evaluateJavascript reports the script's value as a JSON string, so a boolean true
        // arrives as "true"; anything else counts as not ready.
        boolean areEqual = Intrinsics.areEqual(obj, "true");
        Function2 asyncAction = this.callback;
        MapFragment mapFragment = this.owner;
        if (areEqual) {
            // The callback is invoked only after the viewer is visible and the controls are
            // hidden, so code run from it sees the viewer state.
            View view = mapFragment.viewerContainer;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewerContainer");
                throw null;
            }
            view.setVisibility(0);
            View view2 = mapFragment.mapControls;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mapControls");
                throw null;
            }
            view2.setVisibility(8);
            mapFragment.clearMarker();
            FragmentActivity activity = mapFragment.getActivity();
            MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
            if (mainActivity != null) {
                mainActivity.updateNavVisibility(false);
            }
            mapFragment.setKeepScreenOn(true);
            asyncAction.invoke(Boolean.TRUE, null);
            return;
        }
        // Not ready yet: check again shortly while retries remain.
        int i = this.retries;
        // Each retry goes through EvaluateJsRunnable, which lowers the count by one; a callback
        // built with 2 allows two more checks 150 ms apart before reporting FALSE with
        // "viewer_not_ready".
        if (i > 0) {
            this.webView.postDelayed(new EvaluateJsRunnable(i, asyncAction, mapFragment, this.webView, this.script), 150);
        } else {
            asyncAction.invoke(Boolean.FALSE, "viewer_not_ready");
        }
    }
}
