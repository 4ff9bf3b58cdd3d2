/*
 * Tears down a WebView when its dialog is dismissed, then runs the close action if the map screen
 * is still active.
 */
package app.stream;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;

public final class WebViewDismissListener implements DialogInterface.OnDismissListener {
    public final FrameLayout container;
    public final MapFragment owner;
    public final Function0<?> onClose;
    public final WebView webView;

    public WebViewDismissListener(FrameLayout frameLayout, WebView webView, MapFragment mapFragment, Function0<?> onCloseAction) {
        this.container = frameLayout;
        this.webView = webView;
        this.owner = mapFragment;
        this.onClose = onCloseAction;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The WebView is removed from its container before destroy(), so the layout no longer
        // holds a destroyed view.
        this.container.removeView(this.webView);
        this.webView.destroy();
        MapFragment mapFragment = this.owner;
        // onClose runs only while the fragment is resumed and has a view, so a dismiss during
        // pause or teardown skips it.
        if (mapFragment.isResumed() && mapFragment.getView() != null) {
            this.onClose.invoke();
        }
    }
}
