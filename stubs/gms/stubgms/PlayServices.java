/*
 * Stands in for Google Play services, the device service (package com.google.android.gms) that
 * issues push registration tokens and that this host, Robolectric, lacks. It does that one job the
 * way firebase-messaging asks for it: play-services-cloud-messaging's Rpc reads the package's
 * version code and, from 12000000 on, binds to com.google.android.gms with the action
 * com.google.android.c2dm.intent.REGISTER and sends the bound Messenger a Message (arg1 = request
 * id, replyTo, data {pkg, data}). The answer goes to replyTo with the same arg1 and data
 * {data: {registration_id: token}}. The version code stays under 233700000, from which on the
 * library would also send message acknowledgements and notification-proxy requests. Each app
 * install (each Robolectric app) gets its own random token, made on the first request and given
 * again on every later one.
 */
package stubgms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayServices extends Handler {
    static final String PACKAGE = "com.google.android.gms";

    /** The token of each app, by package name. */
    private final Map<String, String> tokens = new HashMap<>();

    PlayServices() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message request) {
        Bundle result = new Bundle();
        result.putString("registration_id",
                tokens.computeIfAbsent(request.getData().getString("pkg"), pkg -> UUID.randomUUID().toString()));
        Bundle data = new Bundle();
        data.putBundle("data", result);
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.setData(data);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric's application shadow with one addition: each app, once attached, finds Play services installed. */
    @Implements(Application.class)
    public static final class Host extends ShadowApplication {
        @Override
        public void callAttach(Context context) {
            super.callAttach(context);
            PackageInfo gms = new PackageInfo();
            gms.packageName = PACKAGE;
            gms.versionCode = 12000000;
            shadowOf(context.getPackageManager()).installPackage(gms);
            setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(PACKAGE),
                    new ComponentName(PACKAGE, PlayServices.class.getName()), new Messenger(new PlayServices()).getBinder());
        }
    }

    /** Found by Robolectric through ServiceLoader: puts Host into every test's configuration. */
    public static final class Plugin implements GlobalConfigProvider {
        @Override
        public Config get() {
            return new Config.Builder().setShadows(Host.class).build();
        }
    }
}
