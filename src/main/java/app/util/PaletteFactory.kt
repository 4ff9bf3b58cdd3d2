/*
 * Builds the app's colour schemes and the topic chips drawn with them. fromStyle turns a UI style
 * key from UiOptions.STYLES into an AppUiPalette (an unknown key gets the "native" palette);
 * MainActivity paints its chrome with it and ThemeTinter recolours inflated layouts with it.
 * createTopicChip makes the small rounded label for one stream topic that the search sheet and
 * the profile's topic picker show in rows: filled in the topic's colour when selected, outlined
 * when not, and calling onToggle when tapped.
 */
package app.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import app.api.AppUiPalette
import app.api.ThemeTinter
import app.map.Topic

object PaletteFactory {

    /** The palette for a UI style key; "native" for a key not in UiOptions.STYLES. */
    @JvmStatic
    fun fromStyle(style: String): AppUiPalette = when (style) {
        "original" -> palette("#0F1419", "#1B2430", "#232B36", "#00A8FF", "#7D8590", "#F44336", "#E6EDF3", "#9AA4B2", "#2B3440", 28f, 0f, false)
        "night_ops" -> palette("#050806", "#0C130E", "#121C15", "#5CFF8A", "#4E6B57", "#FF4D4D", "#D8F5DF", "#86A890", "#1E3024", 12f, 0f, true)
        "glass" -> palette("#101826", "#1A2436", "#223049", "#7FD3FF", "#7A8AA3", "#FF6B6B", "#F1F6FF", "#A8B6CC", "#34435E", 28f, 20f, false)
        "light" -> palette("#F2F4F7", "#FFFFFF", "#FFFFFF", "#0A84FF", "#8A94A6", "#E53935", "#1A2028", "#5B6575", "#D9DEE7", 28f, 0f, false)
        "neon" -> palette("#0A0012", "#14002A", "#1E0638", "#FF2BD6", "#7B5A95", "#FF3355", "#FDE7FF", "#B99BCB", "#3A1657", 28f, 0f, false)
        "soft" -> palette("#F7F1EC", "#FFF9F4", "#FFFFFF", "#E07A5F", "#A89488", "#D64545", "#3D2C29", "#7D6A63", "#E8DDD5", 24f, 16f, false)
        "hud" -> palette("#00131A", "#002129", "#002C36", "#00E5FF", "#3D7480", "#FF5252", "#CCF9FF", "#7FB8C2", "#0B4D5A", 6f, 0f, true)
        "material_you" -> palette("#FEF7FF", "#F3EDF7", "#FFFFFF", "#6750A4", "#958DA5", "#B3261E", "#1D1B20", "#49454F", "#CAC4D0", 16f, 0f, false)
        "mono" -> palette("#000000", "#111111", "#1A1A1A", "#FFFFFF", "#777777", "#FF3B30", "#FFFFFF", "#AAAAAA", "#333333", 0f, 0f, true)
        "card_stack" -> palette("#E8EEF4", "#FFFFFF", "#FFFFFF", "#3D5AFE", "#8C96A8", "#E53935", "#1B2430", "#5A6475", "#D3DBE5", 20f, 24f, false)
        "split" -> palette("#1A2028", "#E4E6EB", "#232B36", "#FF9800", "#8A9099", "#F44336", "#F2F4F7", "#A0A8B4", "#2B2930", 28f, 0f, false)
        "hud_stack" -> palette("#0D1117", "#161B22", "#1E2430", "#39D353", "#5C6B5F", "#F85149", "#E6EDF3", "#8B949E", "#30363D", 8f, 12f, true)
        else -> palette("#121212", "#1E1E1E", "#242424", "#2196F3", "#8E8E93", "#F44336", "#FFFFFF", "#B3B3B3", "#333333", 28f, 0f, false)
    }

    private fun palette(
        windowBg: String,
        barBg: String,
        cardBg: String,
        accent: String,
        accentMuted: String,
        danger: String,
        textPrimary: String,
        textSecondary: String,
        border: String,
        fabCornerDp: Float,
        barCornerDp: Float,
        sharpChrome: Boolean,
    ) = AppUiPalette(
        Color.parseColor(windowBg), Color.parseColor(barBg), Color.parseColor(cardBg),
        Color.parseColor(accent), Color.parseColor(accentMuted), Color.parseColor(danger),
        Color.parseColor(textPrimary), Color.parseColor(textSecondary), Color.parseColor(border),
        fabCornerDp, barCornerDp, sharpChrome, 0,
    )

    /**
     * One chip for [topic]. With [tinted] the chip takes the topic's own colour, otherwise the
     * palette accent; [selected] fills it, else only its outline and text carry the colour.
     */
    @JvmStatic
    fun createTopicChip(
        context: Context,
        topic: Topic,
        selected: Boolean,
        tinted: Boolean,
        onToggle: () -> Unit,
    ): TextView {
        val p = ThemeTinter.paletteFor(context)
        val density = context.resources.displayMetrics.density
        val color = if (tinted) runCatching { Color.parseColor(topic.colorHex) }.getOrDefault(p.accent) else p.accent
        val chip = TextView(context)
        chip.text = context.getString(topic.labelRes)
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        chip.gravity = Gravity.CENTER
        chip.maxLines = 1
        chip.setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
        chip.isSelected = selected
        chip.setTextColor(if (selected) Color.WHITE else color)
        val background = GradientDrawable()
        background.cornerRadius = 16 * density
        background.setColor(if (selected) color else Color.TRANSPARENT)
        background.setStroke(maxOf(1, density.toInt()), color)
        chip.background = background
        chip.setOnClickListener { onToggle() }
        return chip
    }
}
