/*
 * Runs a readiness script in a WebView again and hands the result to a new
 * ViewerReadyRetryCallback with one retry fewer; the ViewerReadyRetryCallback chain posts it
 * between checks.
 */
package app.web;

import android.webkit.WebView;

import app.stream.ViewerReadyRetryCallback;

import kotlin.jvm.functions.Function2;

public final class EvaluateJsRetryRunnable implements Runnable {
    public final int retries;
    public final Function2 callback;
    public final WebView webView;
    public final String script;

    public EvaluateJsRetryRunnable(int retries, Function2 callback, WebView webView, String script) {
        this.retries = retries;
        this.callback = callback;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void run() {
        this.webView.evaluateJavascript(this.script, new ViewerReadyRetryCallback(this.retries - 1, this.callback, this.webView, this.script));
    }
}
