/*
 * Registers the device's push token with the server and unregisters the old one when the account
 * switches. State lives in two preference files: "auth_prefs" holds the current account token,
 * while "stream_push" holds the registered token and account plus a pending pair (pending_account,
 * pending_token) waiting to be removed. switchAccount stores that pending pair and calls
 * retryPendingRegistration, which posts a remove request and clears the pair once the server
 * accepts it. registerPushToken first retries any pending removal, then registers the new token
 * and records it only if the account stayed the same. Every request blocks the calling thread.
 */
package app.api;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;


import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class PushRegistry {
  /**
   * One client shared by all methods, built in the static block with ResponseParser.DNS.
   */
  public static final OkHttpClient httpClient;

  public static void retryPendingRegistration(Context context) throws JSONException {
    SharedPreferences prefs = context.getSharedPreferences("stream_push", 0);
    // Returns without a request unless both pending_account and pending_token are set.
    String account = prefs.getString("pending_account", null);
    if (account == null) {
      return;
    }
    String token = prefs.getString("pending_token", null);
    if (token == null) {
      return;
    }
    JSONObject body = new JSONObject()
            .put("token", token)
            .put("platform", "android")
            .put("remove", true);
    try {
      OkHttpClient client = httpClient;
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url("https://service.example/api/push/register");
      // The pending account value is sent as the bearer credential.
      requestBuilder.header("Authorization", "Bearer " + account);
      String bodyContent = body.toString();
      Intrinsics.checkNotNullExpressionValue(bodyContent, "toString(...)");
      MediaType jsonMediaType = MediaType.get("application/json");
      requestBuilder.method("POST", RequestBody.create(bodyContent, jsonMediaType));
      Request request = requestBuilder.build();
      Response response = client.newCall(request).execute();
      Throwable failure = null;
      try {
        boolean success = false;
        if (response.isSuccessful()) {
          success = true;
        } else {
          // A 401 also ends the retry, so a pending pair the server rejects does not stay queued.
          if (response.code() == 401) {
            success = true;
          }
        }
        if (success) {
          // Re-reads the pair before clearing it. If switchAccount stored pending account B while
          // the request for A ran, B is kept; the pair is cleared only when it still matches A.
          String currentPending = prefs.getString("pending_account", null);
          boolean matches = false;
          if (currentPending != null) {
            String expected = account;
            matches = Intrinsics.areEqual(currentPending, expected);
          }
          if (matches) {
            prefs.edit().remove("pending_account").remove("pending_token").apply();
          }
        }
      } catch (Throwable t) {
        failure = t;
        throw t;
      } finally {
        CloseableKt.closeFinally(response, failure);
      }
    } catch (Exception e) {
      // On IOException the pair stays stored and is retried on the next call.
      if (!(e instanceof IOException)) {
        throw rethrow(e);
      }
    }
  }

  public static void registerPushToken(Context context, String token) {
    try {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(token, "token");
      // Runs first and blocks, so one registration may wait on two requests.
      retryPendingRegistration(context);
      SharedPreferences authPrefs = context.getSharedPreferences("auth_prefs", 0);
      Intrinsics.checkNotNullExpressionValue(authPrefs, "getSharedPreferences(...)");
      String account = authPrefs.getString("token", null);
      // Without a signed-in account nothing is sent or stored.
      if (account == null) {
        return;
      }
      // Language of the first configured locale as a language tag, e.g. "en-US".
      String locale = context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
      JSONObject body = new JSONObject()
              .put("token", token)
              .put("platform", "android")
              .put("language", locale);
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url("https://service.example/api/push/register");
      requestBuilder.header("Authorization", "Bearer " + account);
      String bodyContent = body.toString();
      Intrinsics.checkNotNullExpressionValue(bodyContent, "toString(...)");
      MediaType jsonMediaType = MediaType.get("application/json");
      requestBuilder.method("POST", RequestBody.create(bodyContent, jsonMediaType));
      Request request = requestBuilder.build();
      try {
        OkHttpClient client = httpClient;
        Response response = client.newCall(request).execute();
        Throwable failure = null;
        try {
          if (response.isSuccessful()) {
            SharedPreferences currentPrefs = context.getSharedPreferences("auth_prefs", 0);
            Intrinsics.checkNotNullExpressionValue(currentPrefs, "getSharedPreferences(...)");
            String savedToken = currentPrefs.getString("token", null);

            // Records the token only if the account token still equals the one the request used; a
            // sign-out or switch during the request leaves stream_push untouched.
            if (Intrinsics.areEqual(savedToken, account)) {
              SharedPreferences streamPrefs = context.getSharedPreferences("stream_push", 0);
              streamPrefs.edit()
                      .putString("token", token)
                      .putString("account", account)
                      .apply();
            }
          }
        } catch (Throwable t) {
          failure = t;
          throw t;
        } finally {
          CloseableKt.closeFinally(response, failure);
        }
      } catch (Exception e) {
        // A network failure is swallowed: nothing is recorded and the method returns normally.
        if (!(e instanceof IOException)) {
          throw rethrow(e);
        }
      }
    } catch (Throwable t) {
      // Other throwables, such as a JSONException from building the body, are rethrown unchanged.
      throw rethrow(t);
    }
  }

  public static void switchAccount(Context context, String account) throws JSONException {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedPreferences prefs = context.getSharedPreferences("stream_push", 0);
    String previous = prefs.getString("token", null);
    // Queues the previously registered token for removal under the given account and drops the
    // stored account. If no token was registered, the retry below finds no pending_token and sends
    // nothing.
    prefs.edit()
            .remove("account")
            .putString("pending_account", account)
            .putString("pending_token", previous)
            .apply();
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    manager.cancelAll();
    // If this attempt fails with IOException, the pending pair waits for the next
    // registerPushToken.
    retryPendingRegistration(context);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static {
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    clientBuilder.dns(ResponseParser.DNS);
    httpClient = clientBuilder.build();
  }
}
