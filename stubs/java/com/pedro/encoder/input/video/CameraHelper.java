/*
 * Stand-in for the streaming library's camera helper (RootEncoder, com.pedro). Tells whether the
 * screen is currently held upright, which decides the rotation a camera preview is encoded with.
 */
package com.pedro.encoder.input.video;

import android.content.Context;
import android.content.res.Configuration;

public final class CameraHelper {
    private CameraHelper() {
    }

    /** True when the current configuration is portrait. */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
