/*
 * Checks a readiness script's result the same way ViewerReadyCallback does, but changes no map UI
 * and only reports to the callback.
 */
package app.stream;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import app.web.EvaluateJsRetryRunnable;

public final class ViewerReadyRetryCallback implements ValueCallback {
    public final Function2 callback;
    public final int retries;
    public final String script;
    public final WebView webView;

    public ViewerReadyRetryCallback(int i, Function2 asyncAction, WebView webView, String str) {
        this.callback = asyncAction;
        this.retries = i;
        this.webView = webView;
        this.script = str;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // A JSON "true" reports TRUE with null; otherwise EvaluateJsRetryRunnable is posted 400 ms
        // later while retries is above zero, and at zero the callback gets FALSE with
        // "viewer_not_ready".
        boolean areEqual = Intrinsics.areEqual((String) obj, "true");
        Function2 asyncAction = this.callback;
        if (areEqual) {
            asyncAction.invoke(Boolean.TRUE, null);
            return;
        }
        int i = this.retries;
        if (i > 0) {
            this.webView.postDelayed(new EvaluateJsRetryRunnable(i, asyncAction, this.webView, this.script), 400);
        } else {
            asyncAction.invoke(Boolean.FALSE, "viewer_not_ready");
        }
    }
}
