/*
 * Drives the Telegram login screen. On creation it either treats the launch link as a login
 * callback or starts a new login through TelegramLoginStarter. Later links arriving through
 * onNewIntent take the same handleDeepLink path. The completed flag turns late callbacks and
 * errors into no-ops, and authStarted keeps one instance from starting a second login.
 * handleDeepLink and showStatus both use progress and status, so onCreate must assign those views
 * before either runs.
 */
package com.solvorio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import app.api.TelegramLoginHandler;
import app.api.TelegramLoginStarter;

import app.auth.AuthManager;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class TelegramAuthActivity extends AppCompatActivity {
    // Read by the callbacks of this screen before they act; it carries no state.
    public static final int DEFAULT = 0;

    public ProgressBar progress;
    public TextView status;
    public boolean completed;
    public boolean authStarted;
    public AuthManager authManager;

    // shows the error and closes the screen shortly after, unless the login already completed
    public static final void showStatus(TelegramAuthActivity activity, String message) {
        if (!activity.completed) {
            activity.progress.setVisibility(View.GONE);
            activity.status.setText(message);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            activity.status.postDelayed(activity::finish, 1800L);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telegram_auth);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // enables the up button in the action bar
            // Clears and then sets the bit of value 4 in the display options, leaving every other
            // bit unchanged.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.telegram_auth_title));
        progress = findViewById(R.id.progress_telegram);
        status = findViewById(R.id.status_telegram);
        authManager = new AuthManager(this);
        // Stores the application context in TelegramLogin.context, as the application start does, before any
        // login work runs.
        app.telegramlogin.TelegramLogin.context = getApplicationContext();

        Intent intent = getIntent();
        // A recognised callback link in the launch intent is handled instead of starting a fresh
        // login.
        if (intent != null && handleDeepLink(intent.getData())) {
            return;
        }
        if (!authStarted) {
            authStarted = true;
            progress.setVisibility(View.VISIBLE);
            status.setText(R.string.telegram_auth_waiting);
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> new TelegramLoginStarter(this).start(continuation));
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this callback. A link that is not recognised
        // is ignored here.
        setIntent(intent);
        handleDeepLink(intent.getData());
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public final boolean handleDeepLink(Uri data) {
        if (data == null) {
            return false;
        }
        String scheme = data.getScheme();
        boolean isNativeCallback = "switchcamapp".equals(scheme) && "telegram-login".equals(data.getHost());
        // A null host or path becomes an empty string, so the checks below never receive null.
        String host = data.getHost() != null ? data.getHost() : "";
        String path = data.getPath() != null ? data.getPath() : "";
        boolean isSwitchCamSdkLink = StringsKt.endsWith(host, "-login.tg.dev", false);
        boolean isSwitchCamWebCallback = ("broadcast.example".equals(host) || "www.broadcast.example".equals(host))
                && (StringsKt.contains(path, "telegram-native-callback", false)
                || StringsKt.contains(path, "telegram/app-callback", false));
        // Three forms are accepted. The first is the switchcamapp scheme with host telegram-login.
        // The second is a host that StringsKt.endsWith accepts against the SDK suffix. The third is the web
        // host, with or without www, whose path StringsKt.contains accepts against either callback segment.
        if (!isNativeCallback && !isSwitchCamSdkLink && !isSwitchCamWebCallback) {
            return false;
        }
        // After completion, a repeated callback is still reported as handled, so onCreate does not
        // start a new login. Nothing is verified again.
        if (completed) {
            return true;
        }
        progress.setVisibility(View.VISIBLE);
        status.setText(R.string.telegram_auth_verifying);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new TelegramLoginHandler(this, data).handle(continuation));
        return true;
    }
}
