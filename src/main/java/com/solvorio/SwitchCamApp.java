/*
 * Runs once at process start. It applies the saved language, then fills the Telegram login
 * configuration in TelegramLogin with the application context, client id, redirect URI and scopes.
 * Before that it initialises Firebase.
 */
package com.solvorio;

import app.telegramlogin.TelegramLogin;

import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.google.firebase.FirebaseApp;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;

public final class SwitchCamApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // The default FirebaseApp (push token, FirebaseMessaging) from the google-services values;
        // this does nothing when the library's init provider has already created it.
        FirebaseApp.initializeApp(this);
        // An unset language falls back to an empty string, never null.
        String lang = getSharedPreferences("app_language", MODE_PRIVATE).getString("language", "");
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang != null ? lang : ""));
        // reading a field first makes sure the login configuration class is initialised
        String previousClientId = TelegramLogin.clientId;
        TelegramLogin.context = getApplicationContext();
        String clientId = StringsKt.trim((CharSequence) "").toString();
        // Only a non-empty client id fills clientId, redirectUri and scopes. Otherwise those fields keep their prior
        // values and a warning is logged.
        if (!clientId.isEmpty()) {
            String redirectUri = StringsKt.trim((CharSequence) "").toString();
            if (redirectUri.isEmpty()) {
                redirectUri = "https://broadcast.example/api/auth/telegram/app-callback";
            }
            List scopes = CollectionsKt.listOf(new String[]{"profile", "write"});
            TelegramLogin.clientId = clientId;
            TelegramLogin.redirectUri = redirectUri;
            TelegramLogin.scopes = scopes;
        } else {
            Log.w("SwitchCamApp", "TELEGRAM_CLIENT_ID empty — will fetch from API before login");
        }
    }
}
