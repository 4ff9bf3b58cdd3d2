/*
 * Reads and writes the chosen basemap mode, coercing any value outside BASEMAP_MODES to auto on
 * both the read path and the write path.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Map basemap selection.
 *
 * Modes: "auto" (default), "light", "dark", "osm", "streets", "satellite".
 *
 * Persisted in the `device_prefs` SharedPreferences file.
 */
public abstract class BasemapSettings {

    /**
     * getBasemap and setBasemap both validate against this list, so a stored value only ever comes
     * back as one of these six strings.
     */
    public static final List BASEMAP_MODES = CollectionsKt.listOf(new String[] {"auto", "light", "dark", "osm", "streets", "satellite"});

    public static String getBasemap(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_prefs", 0);
        String stored = prefs.getString("switchcam_map_basemap", "auto");
        // A null from getString falls back to auto, the same as a missing key.
        if (stored == null) {
            stored = "auto";
        }
        List validModes = BASEMAP_MODES;
        // An unknown stored value, such as "terrain", returns auto without rewriting the
        // preference.
        if (validModes.contains(stored)) {
            return stored;
        } else {
            return "auto";
        }
    }

    public static void setBasemap(Context context, String mode) {
        String safe;
        Intrinsics.checkNotNullParameter(mode, "mode");
        List validModes = BASEMAP_MODES;
        String mode1 = mode;
        // An unsupported mode is stored as auto instead of being rejected.
        if (!validModes.contains(mode1)) {
            safe = "auto";
        } else {
            safe = mode1;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_prefs", 0);
        prefs.edit().putString("switchcam_map_basemap", safe).apply();
    }
}
