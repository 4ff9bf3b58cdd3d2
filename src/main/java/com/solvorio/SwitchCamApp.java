/*
 * Runs once at process start. It applies the saved language, then fills the Telegram login
 * configuration in F4.i with the application context, client id, redirect URI and scopes.
 */
package com.solvorio;

import F4.i;

import S.e_2;

import Y1.b_2;

import Z3.f_2;

import android.app.Application;
import android.util.Log;

import g.o_2;

import java.util.List;

public final class SwitchCamApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // An unset language falls back to an empty string, never null.
        String lang = getSharedPreferences("app_language", MODE_PRIVATE).getString("language", "");
        o_2.j(e_2.a(lang != null ? lang : ""));
        // reading a field first makes sure the login configuration class is initialised
        String previousClientId = i.a_4;
        i.e = getApplicationContext();
        String clientId = f_2.s0("YOUR_TELEGRAM_CLIENT_ID").toString();
        // Only a non-empty client id fills a_4, b and c. Otherwise those fields keep their prior
        // values and a warning is logged.
        if (!clientId.isEmpty()) {
            String redirectUri = f_2.s0("").toString();
            if (redirectUri.isEmpty()) {
                redirectUri = "https://broadcast.example/api/auth/telegram/app-callback";
            }
            List scopes = b_2.t(new String[]{"profile", "write"});
            i.a_4 = clientId;
            i.b = redirectUri;
            i.c = scopes;
            f_2.s0("").toString().getClass();
        } else {
            Log.w("SwitchCamApp", "TELEGRAM_CLIENT_ID empty — will fetch from API before login");
        }
    }
}
