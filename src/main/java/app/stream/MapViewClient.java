/*
 * Serves the map WebView's network requests and page-load steps. shouldInterceptRequest answers
 * app-host requests under /__sc_map from bundled assets. It fetches other app-host requests, plus
 * OpenStreetMap tile and ArcGIS Online requests, through client and adds CORS headers. It returns
 * null for everything else, so WebView loads those resources normally. onPageFinished injects
 * favorite buttons into the page and refreshes favorite and marker state, then marks the viewer
 * ready, runs any pending open action, refreshes the basemap and loads the map. favoritesOnly and
 * skipCleanup each cut this page-finished work short.
 */
package app.stream;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvorio.R;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class MapViewClient extends WebViewClient {
    public final String authToken;
    public final OkHttpClient client;
    public final Context context;
    public final MapFragment fragment;
    /**
     * When true, onPageFinished stops after refreshing favorites and markers and skips the viewer,
     * pending-action and map setup.
     */
    public final boolean skipCleanup;
    public final String userAgent;
    /**
     * When true, onPageFinished only passes markerVideoWebView to selectNativePreview, ignores any
     * other WebView and skips all other page setup.
     */
    public final boolean favoritesOnly;

    public MapViewClient(MapFragment mapFragment, Context context, String userAgent, String authToken, OkHttpClient client, boolean favoritesOnly, boolean skipCleanup) {
        this.fragment = mapFragment;
        this.context = context;
        this.userAgent = userAgent;
        this.authToken = authToken;
        this.client = client;
        this.favoritesOnly = favoritesOnly;
        this.skipCleanup = skipCleanup;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        boolean favoritesOnly = this.favoritesOnly;
        MapFragment mapFragment = this.fragment;
        if (favoritesOnly) {
            if (webView != null && webView == mapFragment.markerVideoWebView) {
                mapFragment.selectNativePreview(webView);
            }
            return;
        }
        View progressLoading = mapFragment.progressLoading;
        progressLoading.setVisibility(8);
        // JSONObject.quote yields escaped, double-quoted strings that are valid JavaScript string
        // literals, so the labels can be spliced into the script without breaking it.
        String favoritesTitle = JSONObject.quote(mapFragment.getString(R.string.favorites_title));
        String saveLabel = JSONObject.quote(mapFragment.getString(R.string.favorite_save));
        String removeLabel = JSONObject.quote(mapFragment.getString(R.string.favorite_remove));
        // The script tolerates repeated runs. button skips ids that already exist on the page, and
        // the wrappers on showMarkerInfo and openViewer are installed only once per page through
        // scFavoriteHooksInstalled, so repeated onPageFinished calls add no duplicates. Taps call
        // AndroidBridge.showFavorites and AndroidBridge.toggleFavorite.
        if (webView != null) {
            // Injects the favorite buttons and keeps their star state in sync with the page.
            webView.evaluateJavascript(StringsKt.trimIndent("\n            (function() {\n              function button(id, host, css, label, action) {\n                if (!host || document.getElementById(id)) return;\n                var b = document.createElement('button');\n                b.id = id; b.type = 'button'; b.className = css;\n                b.textContent = '\u2606'; b.title = label;\n                b.setAttribute('aria-label', label);\n                b.onclick = action;\n                var share = host.querySelector('#markerShareBtn, #viewerShareBtn');\n                if (share) host.insertBefore(b, share); else host.prepend(b);\n              }\n              window.scRefreshFavoriteStars = function() {\n                function update(id, device) {\n                  var b = document.getElementById(id);\n                  if (!b) return;\n                  var saved = (window.scFavoriteIds || []).indexOf(device) !== -1;\n                  b.textContent = saved ? '\u2605' : '\u2606';\n                  b.style.color = saved ? '#FFC34D' : '';\n                  b.title = saved ? " + removeLabel + " : " + saveLabel + ";\n                  b.setAttribute('aria-label', b.title);\n                  b.setAttribute('aria-pressed', String(saved));\n                }\n                update('androidMarkerFavorite', selectedMarker && selectedMarker.deviceId);\n                update('androidViewerFavorite', viewerDeviceId);\n              };\n              if (!window.scFavoriteHooksInstalled) {\n                window.scFavoriteHooksInstalled = true;\n                [ 'showMarkerInfo', 'openViewer' ].forEach(function(name) {\n                  var original = window[name];\n                  if (typeof original !== 'function') return;\n                  window[name] = function() {\n                    var result = original.apply(this, arguments);\n                    window.scRefreshFavoriteStars();\n                    return result;\n                  };\n                });\n              }\n              button('androidFavorites', document.getElementById('mapControls'),\n                'map-ctrl-btn', " + favoritesTitle + ", function() { AndroidBridge.showFavorites(); });\n              button('androidMarkerFavorite', document.querySelector('.marker-header-actions'),\n                'action-btn marker-icon-btn', "
                    + saveLabel + ", function() {\n                  if (selectedMarker) AndroidBridge.toggleFavorite(selectedMarker.deviceId, selectedMarker.name || selectedMarker.deviceId);\n                });\n              button('androidViewerFavorite', document.querySelector('.viewer .bar'),\n                'icon-btn', " + saveLabel + ", function() {\n                  if (viewerDeviceId) AndroidBridge.toggleFavorite(viewerDeviceId,\n                    selectedMarker && selectedMarker.deviceId === viewerDeviceId ? selectedMarker.name : viewerDeviceId);\n                });\n            })();\n            "), null);
        }
        // These refreshes run even when webView is null.
        mapFragment.refreshFavoriteState();
        mapFragment.refreshMarkers();
        if (this.skipCleanup) {
            return;
        }
        mapFragment.updateNavigationOverlap();
        mapFragment.viewerReady = true;
        // The action is taken and cleared before it runs, so it executes at most once, and
        // anything stored into pendingOpen during invoke is kept for later.
        Function0 pendingOpenAction = mapFragment.pendingOpen;
        mapFragment.pendingOpen = null;
        if (pendingOpenAction != null) {
            pendingOpenAction.invoke();
        }
        mapFragment.refreshBasemap();
        mapFragment.loadMap();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        WebResourceResponse response = null;
        // Returning null lets WebView load the resource itself, which happens for requests without
        // a URL or a host.
        if (request == null) {
            return response;
        }
        Uri url = request.getUrl();
        if (url == null) {
            return response;
        }
        String host = url.getHost();
        if (host == null) {
            return null;
        }
        String encodedPath = url.getEncodedPath();
        if (encodedPath == null) {
            encodedPath = "";
        }
        // The host checks are exact string matches, so any other subdomain of the app host falls
        // through to the tile checks.
        boolean isAppHost = host.equals("app.example") || host.equals("www.app.example");
        if (isAppHost && StringsKt.startsWith(encodedPath, "/__sc_map", false)) {
            // Serve the bundled map files from the app assets.
            String relativePath = StringsKt.removePrefix(encodedPath, "/__sc_map");
            // The loop strips slashes from both ends: start moves past leading '/', then end moves
            // back past trailing '/'. For example, '/js/app.js/' gives 'js/app.js', and a path
            // made only of slashes gives an empty string.
            int start = 0;
            int end = relativePath.length() - 1;
            boolean startFound = false;
            while (start <= end) {
                boolean isSlash = relativePath.charAt(startFound ? end : start) == '/';
                if (!startFound) {
                    if (!isSlash) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else {
                    if (!isSlash) {
                        break;
                    }
                    end--;
                }
            }
            String assetPath = relativePath.subSequence(start, end + 1).toString();
            int queryIndex = assetPath.indexOf('?');
            if (queryIndex != -1) {
                assetPath = assetPath.substring(0, queryIndex);
            }
            // An empty asset path is refused here and gets a null response.
            if (assetPath.length() != 0 && !assetPath.contains("..") && !StringsKt.startsWith(assetPath, '/', false)) {
                String mimeType;
                // Only the three checks below yield a MIME type; a path matching none of .html,
                // .js or .css returns null, so WebView handles it.
                if (StringsKt.endsWith(assetPath, ".html", true)) {
                    mimeType = "text/html";
                } else if (StringsKt.endsWith(assetPath, ".js", true)) {
                    mimeType = "application/javascript";
                } else {
                    if (!StringsKt.endsWith(assetPath, ".css", true)) {
                        return response;
                    }
                    mimeType = "text/css";
                }
                try {
                    // The asset stream is handed to the response for WebView to read; if opening
                    // it fails, a warning is logged and null is returned.
                    response = new WebResourceResponse(mimeType, "utf-8", this.context.getAssets().open(assetPath));
                } catch (Exception e) {
                    Log.w("MapFragment", "Map asset missing: ".concat(assetPath), e);
                }
            }
            return response;
        }
        // Only the app host and these tile hosts are proxied; any other host returns null and
        // loads directly in WebView.
        boolean isTileHost = host.equals("tile.openstreetmap.org") || StringsKt.endsWith(host, ".tile.openstreetmap.org", false);
        boolean isArcgisHost = host.equals("server.arcgisonline.com") || StringsKt.endsWith(host, ".arcgisonline.com", false);
        if (!isAppHost && !isTileHost && !isArcgisHost) {
            return null;
        }
        // Only GET is proxied: the request body is not available here, so a POST or any other
        // method is left to WebView instead of being re-sent as a body-less GET.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        try {
            Request.Builder requestBuilder = new Request.Builder();
            String urlString = url.toString();
            requestBuilder.url(urlString);
            requestBuilder.get();
            requestBuilder.header("Cache-Control", "no-cache");
            // userAgent and the image Accept list are used only for the tile and ArcGIS hosts.
            if (isTileHost || isArcgisHost) {
                String agent = this.userAgent;
                Intrinsics.checkNotNull(agent);
                requestBuilder.header("User-Agent", agent);
                requestBuilder.header("Accept", "image/avif,image/webp,image/apng,image/*,*/*;q=0.8");
            }
            String token = this.authToken;
            // The bearer token is attached only for the app host on paths passing the /api/ check,
            // so tile and ArcGIS servers never receive it.
            if (token != null && !StringsKt.isBlank(token) && isAppHost && StringsKt.startsWith(encodedPath, "/api/", false)) {
                requestBuilder.header("Authorization", "Bearer " + token);
            }
            Request upstreamRequest = requestBuilder.build();
            Response upstream = this.client.newCall(upstreamRequest).execute();
            WebResourceResponse proxied;
            try {
                ResponseBody body = upstream.body();
                // The whole body is buffered in memory; a missing body yields an empty array.
                byte[] bytes = body != null ? body.bytes() : new byte[0];
                String contentType = upstream.header("Content-Type");
                // The type falls back to application/octet-stream when the upstream sends no
                // Content-Type or the derived value is empty; the charset is always reported as
                // utf-8.
                String typeHeader = contentType == null ? "application/octet-stream" : contentType;
                String mimeType = StringsKt.trim(StringsKt.substringBefore(typeHeader, ";", typeHeader)).toString();
                if (mimeType.length() == 0) {
                    mimeType = "application/octet-stream";
                }
                // These headers let page scripts from any origin read the proxied response and
                // keep WebView from caching it.
                Pair[] headerPairs = {new Pair("Access-Control-Allow-Origin", "*"),
                        new Pair("Access-Control-Allow-Methods", "GET, POST, OPTIONS"),
                        new Pair("Access-Control-Allow-Headers", "*"),
                        new Pair("Cache-Control", "no-store")};
                LinkedHashMap<String, String> headers = new LinkedHashMap<>(MapsKt.mapCapacity(4));
                MapsKt.putAll(headers, headerPairs);
                String reason = upstream.message();
                // WebResourceResponse rejects an empty reason phrase, so a blank upstream reason
                // becomes OK; its constructor also rejects 3xx status codes, which end up in the
                // outer catch.
                if (reason == null || StringsKt.isBlank(reason)) {
                    reason = "OK";
                }
                proxied = new WebResourceResponse(mimeType, "utf-8", upstream.code(), reason, headers, new ByteArrayInputStream(bytes));
            } catch (Throwable t) {
                CloseableKt.closeFinally(upstream, t);
                throw t;
            }
            CloseableKt.closeFinally(upstream, null);
            return proxied;
        } catch (Exception e) {
            // Any failure is logged and null is returned, so WebView falls back to loading the URL
            // itself.
            Log.w("MapFragment", "intercept failed " + url, e);
        }
        return response;
    }
}
