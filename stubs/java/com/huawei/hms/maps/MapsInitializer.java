/*
 * Stand-in for Huawei's map SDK initializer (com.huawei.hms.maps, HMS Core Map Kit). Keeps the API
 * key and the application context the maps were initialised with.
 */
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static String apiKey;
    private static Context appContext;

    private MapsInitializer() {
    }

    public static synchronized void setApiKey(String key) {
        apiKey = key;
    }

    public static synchronized void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
