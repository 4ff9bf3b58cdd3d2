/*
 * Lists the allowed UI style and bottom-bar mode keys, reads the saved choices from the
 * "device_prefs" preferences, and maps each key to its label string resource. Both loaders return
 * only keys found in their list, so code that switches on the result gets a known value.
 */
package app.api;

import android.content.Context;

import com.solvorio.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class UiOptions {
    public static final List<String> STYLES = CollectionsKt.listOf(new String[]{"original", "native", "night_ops", "glass", "light", "neon", "soft", "hud", "material_you", "mono", "card_stack", "split", "hud_stack"});
    public static final List<String> BOTTOM_MODES = CollectionsKt.listOf(new String[]{"original_floating", "cradle", "flat", "end_fab", "pill", "compact", "dock", "dock_labels", "rail", "icon_strip", "large_icons"});

    public static boolean usesDockLayout(String mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        // Six of the eleven bottom modes count as dock layouts; "cradle", "flat", "end_fab",
        // "pill" and "compact" return false.
        return mode.equals("original_floating") || mode.equals("dock") || mode.equals("dock_labels") || mode.equals("rail") || mode.equals("icon_strip") || mode.equals("large_icons");
    }

    public static String loadBottomMode(Context context) {
        // Both the null check and the membership test fall back to "large_icons", so a saved value
        // not in BOTTOM_MODES, such as a removed mode name, loads as "large_icons".
        String string = context.getSharedPreferences("device_prefs", 0).getString("switchcam_ui_bottom", "large_icons");
        if (string == null) {
            string = "large_icons";
        }
        return BOTTOM_MODES.contains(string) ? string : "large_icons";
    }

    public static String loadStyle(Context context) {
        String string = context.getSharedPreferences("device_prefs", 0).getString("switchcam_ui_style", "native");
        if (string == null) {
            string = "native";
        }
        // Same fallback rule as loadBottomMode, with "native" as the default style.
        return STYLES.contains(string) ? string : "native";
    }

    public static int styleLabelRes(String style) {
        Intrinsics.checkNotNullParameter(style, "style");
        switch (style) {
            case "light":
                return R.string.ui_style_light;
            case "neon":
                return R.string.ui_style_neon;
            case "glass":
                return R.string.ui_style_glass;
            case "soft":
                return R.string.ui_style_soft;
            case "hud":
                return R.string.ui_style_hud;
            case "night_ops":
                return R.string.ui_style_night_ops;
            case "mono":
                return R.string.ui_style_mono;
            case "material_you":
                return R.string.ui_style_material;
            case "hud_stack":
                return R.string.ui_style_hud_stack;
            case "card_stack":
                return R.string.ui_style_card_stack;
            case "split":
                return R.string.ui_style_split;
            case "original":
                return R.string.ui_style_original;
            // This branch covers both "native" and any unknown key.
            default:
                return R.string.ui_style_native;
        }
    }

    public static int bottomModeLabelRes(String mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        switch (mode) {
            case "pill":
                return R.string.ui_bottom_pill;
            case "compact":
                return R.string.ui_bottom_compact;
            case "flat":
                return R.string.ui_bottom_flat;
            case "end_fab":
                return R.string.ui_bottom_end_fab;
            case "dock":
                return R.string.ui_bottom_dock;
            case "dock_labels":
                return R.string.ui_bottom_dock_labels;
            case "rail":
                return R.string.ui_bottom_rail;
            case "icon_strip":
                return R.string.ui_bottom_icon_strip;
            case "large_icons":
                // "large_icons" is labelled with the ui_bottom_live_chip string, not a matching
                // name.
                return R.string.ui_bottom_live_chip;
            case "original_floating":
                return R.string.ui_bottom_original_floating;
            default:
                // This branch covers "cradle" and any unknown key, so an unknown mode is labelled
                // as cradle even though loadBottomMode would have turned it into "large_icons".
                return R.string.ui_bottom_cradle;
        }
    }
}
