/*
 * Opens a dialog for one stream item. Its body is a JavaScript-enabled WebView that loads a
 * bundled HTML page, with the item's latitude and longitude passed as query parameters, and its
 * title carries the stream name. The container, the WebView, the fragment and a kind-1
 * DelegatingAction, which calls loadMarkerDetails for the same item, are handed together to a
 * WebViewDismissListener.
 */
package app.stream;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solvorio.R;

import app.api.StreamListItem;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BroadcastLocationAction implements Function0<Object> {
    public final MapFragment $fragment;
    public final StreamListItem $state;
    public final String $streamName;

    public BroadcastLocationAction(MapFragment mapFragment, StreamListItem streamListItem, String str) {
        this.$fragment = mapFragment;
        this.$state = streamListItem;
        this.$streamName = str;
    }

    @Override
    public final Object invoke() {
        StreamListItem streamListItem = this.$state;
        double lat = streamListItem.latitude;
        double lng = streamListItem.longitude;
        String str = this.$streamName;
        Intrinsics.checkNotNull(str);
        String streamName = str;
        final MapFragment mapFragment = this.$fragment;
        DelegatingAction delegatingAction = new DelegatingAction(mapFragment, 1, streamListItem);
        mapFragment.getClass();
        WebView webView = new WebView(mapFragment.requireContext());
        final WebView webView2 = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        FrameLayout container = new FrameLayout(mapFragment.requireContext());
        // Width fills the container (-1 is MATCH_PARENT) and height is 45% of the screen height,
        // truncated, so a display 2400 px tall gives 1080 px.
        container.addView(webView2, new FrameLayout.LayoutParams(-1, (int)(0.45f * mapFragment.getResources().getDisplayMetrics().heightPixels)));
        // Coordinates are appended with Java's default double formatting, for example
        // lat=52.52&lng=13.405.
        webView2.loadUrl("file:///android_asset/broadcast-location.html?lat=" + lat + "&lng=" + lng);
        MaterialAlertDialogBuilder dlgBuilder = new MaterialAlertDialogBuilder(mapFragment.requireContext());
        String title = mapFragment.getString(R.string.broadcast_location) + " · " + streamName;
        dlgBuilder.setTitle(title);
        dlgBuilder.setView(container);
        dlgBuilder.setPositiveButton(android.R.string.ok, null);
        final FrameLayout view = container;
        final WebView webView3 = webView2;
        final MapFragment mapFragment2 = mapFragment;
        final DelegatingAction delegatingAction2 = delegatingAction;
        dlgBuilder.setOnDismissListener(new WebViewDismissListener(view, webView3, mapFragment2, delegatingAction2));
        dlgBuilder.show();
        return Unit.INSTANCE;
    }
}
