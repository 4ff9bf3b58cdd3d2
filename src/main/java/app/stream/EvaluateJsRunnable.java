/*
 * Runs the readiness script in the WebView again and hands the result to a new ViewerReadyCallback
 * with one fewer retry.
 */
package app.stream;

import android.webkit.WebView;

import kotlin.jvm.functions.Function2;

public final class EvaluateJsRunnable implements Runnable {
    public final Function2 callback;
    public final MapFragment owner;
    public final int retries;
    public final String script;
    public final WebView webView;

    public EvaluateJsRunnable(int i, Function2 asyncAction, MapFragment mapFragment, WebView webView, String str) {
        this.retries = i;
        this.owner = mapFragment;
        this.webView = webView;
        this.script = str;
        this.callback = asyncAction;
    }

    @Override
    public final void run() {
        int i = this.retries - 1;
        WebView webView = this.webView;
        Function2 asyncAction = this.callback;
        MapFragment mapFragment = this.owner;
        // If the fragment is no longer added, nothing is evaluated and the callback is never
        // invoked, so the retry chain ends without a result.
        if (mapFragment.isAdded()) {
            String str = this.script;
            webView.evaluateJavascript(str, new ViewerReadyCallback(i, asyncAction, mapFragment, webView, str));
        }
    }
}
