/*
 * Drives the Telegram login screen. On creation it either treats the launch link as a login
 * callback or starts a new login through TelegramLoginStarter. Later links arriving through
 * onNewIntent take the same handleDeepLink path. The completed flag turns late callbacks and
 * errors into no-ops, and authStarted keeps one instance from starting a second login.
 * handleDeepLink and showError both use progress and status, so onCreate must assign those views
 * before either runs.
 */
package com.solvorio;

import Z3.f_2;
import Z3.m_2;

import a4.B_2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Q_2;

import app.api.TelegramLoginHandler;
import app.api.TelegramLoginStarter;

import app.auth.AuthManager;

import g.K_2;
import g.i;

import m.c1_2;

public final class TelegramAuthActivity extends i {
    public ProgressBar progress;
    public TextView status;
    public boolean completed;
    public boolean authStarted;
    public AuthManager loginHelper;

    // shows the error and closes the screen shortly after, unless the login already completed
    public static final void showError(TelegramAuthActivity activity, String message) {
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
        K_2 actionBar = u();
        if (actionBar != null) {
            // enables the up button in the action bar
            c1_2 toolbar = (c1_2) actionBar.e;
            int options = toolbar.b;
            actionBar.h = true;
            // Clears and then sets the bit of value 4 in the display options, leaving every other
            // bit unchanged.
            toolbar.a(options & ~4 | 4);
        }
        setTitle(getString(R.string.telegram_auth_title));
        progress = findViewById(R.id.progress_telegram);
        status = findViewById(R.id.status_telegram);
        loginHelper = new AuthManager(this);
        String previousClientId = F4.i.a_4;
        // Stores the application context in F4.i.e, as the application start does, before any
        // login work runs.
        F4.i.e = getApplicationContext();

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
            B_2.r(Q_2.e(this), null, new TelegramLoginStarter(this, null), 3);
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
    public final boolean w() {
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
        boolean isSwitchCamSdkLink = m_2.R(host, "-login.tg.dev", false);
        boolean isSwitchCamWebCallback = ("broadcast.example".equals(host) || "www.broadcast.example".equals(host))
                && (f_2.Z(path, "telegram-native-callback", false)
                || f_2.Z(path, "telegram/app-callback", false));
        // Three forms are accepted. The first is the switchcamapp scheme with host telegram-login.
        // The second is a host that m_2.R accepts against the SDK suffix. The third is the web
        // host, with or without www, whose path f_2.Z accepts against either callback segment.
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
        B_2.r(Q_2.e(this), null, new TelegramLoginHandler(this, data, null), 3);
        return true;
    }
}
