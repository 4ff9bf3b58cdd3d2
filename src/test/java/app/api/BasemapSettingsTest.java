/*
 * The map's stored basemap that the map screen's basemap switch rests on: "auto" until a mode is
 * chosen, a known mode is kept, and an unknown mode is stored and read back as "auto".
 */
package app.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasemapSettingsTest {

    @Test
    public void onlyKnownModesAreKeptAndAnythingElseIsAuto() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("auto", BasemapSettings.getBasemap(context));

        BasemapSettings.setBasemap(context, "satellite");
        assertEquals("satellite", BasemapSettings.getBasemap(context));

        BasemapSettings.setBasemap(context, "terrain");
        assertEquals("auto", context.getSharedPreferences("device_prefs", 0).getString("switchcam_map_basemap", null));

        context.getSharedPreferences("device_prefs", 0).edit().putString("switchcam_map_basemap", "terrain").commit();
        assertEquals("auto", BasemapSettings.getBasemap(context));
    }
}
