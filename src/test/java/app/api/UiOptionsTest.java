/*
 * The stored UI style and bottom-bar mode that MainActivity and the profile pickers rest on: only
 * known keys load (anything else falls back to the default), which modes use the dock layout, and
 * the labels that unknown keys get.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.solvorio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs under Robolectric with a plain Application, so UiOptions reads real SharedPreferences
 * through an ordinary application context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiOptionsTest {

    @Test
    public void loadersReturnOnlyKnownKeysAndFallBackToTheirDefaults() {
        // Robolectric resets preferences between tests, so nothing is stored yet and both loaders
        // must return their defaults.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("native", UiOptions.loadStyle(context));
        assertEquals("large_icons", UiOptions.loadBottomMode(context));

        // Writes both keys to "device_prefs" with commit(), so the values are stored before the
        // next load. Mode 0 is MODE_PRIVATE.
        context.getSharedPreferences("device_prefs", 0).edit()
                .putString("switchcam_ui_style", "neon").putString("switchcam_ui_bottom", "rail").commit();
        assertEquals("neon", UiOptions.loadStyle(context));
        assertEquals("rail", UiOptions.loadBottomMode(context));

        // The value "retired" is in neither list, so each loader ignores the stored value and
        // falls back to its default instead of returning it.
        context.getSharedPreferences("device_prefs", 0).edit()
                .putString("switchcam_ui_style", "retired").putString("switchcam_ui_bottom", "retired").commit();
        assertEquals("native", UiOptions.loadStyle(context));
        assertEquals("large_icons", UiOptions.loadBottomMode(context));
    }

    @Test
    public void onlyTheFloatingAndDockFamilyUseTheDockLayout() {
        // Walks BOTTOM_MODES in order and keeps each mode that usesDockLayout accepts. The
        // expected list therefore pins down both which six modes qualify and their order. The
        // casts are needed because the elements arrive typed as Object.
        List<String> dock = new ArrayList<>();
        for (Object mode : UiOptions.BOTTOM_MODES) {
            if (UiOptions.usesDockLayout((String) mode)) {
                dock.add((String) mode);
            }
        }
        assertEquals(Arrays.asList("original_floating", "dock", "dock_labels", "rail", "icon_strip", "large_icons"), dock);
    }

    @Test
    public void unknownKeysTakeTheNativeStyleLabelAndTheCradleModeLabel() {
        // An unknown style key takes the native label and an unknown bottom key takes the cradle
        // label. The default "large_icons" maps to the live-chip label, not to a label of its own
        // name.
        assertEquals(R.string.ui_style_native, UiOptions.styleLabelRes("retired"));
        assertEquals(R.string.ui_bottom_cradle, UiOptions.bottomModeLabelRes("retired"));
        assertEquals(R.string.ui_bottom_live_chip, UiOptions.bottomModeLabelRes("large_icons"));
    }
}
