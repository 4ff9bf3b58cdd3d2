/*
 * Recolors an inflated view tree from the active UI palette, replacing colors that were baked into
 * layouts and drawables. applyTheme resolves the palette once through paletteFor and hands it to
 * the recursive applyThemeToView. For each view, that walk first fixes text, tint and button
 * colors by widget type, then replaces or recolors its background, then descends into its
 * children. Background recoloring goes through mapColor, which maps a known legacy color to a
 * palette slot by approximate RGB match, and through recolorGradient and recolorRipple, which
 * apply mapColor to drawable layers. Drawables are mutated before editing, so views that share a
 * drawable from the same resource keep their own copy.
 */
package app.api

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import app.api.UiOptions
import app.util.PaletteFactory
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.solvorio.R
import kotlin.math.abs

/**
 * Rewrites hardcoded legacy settings/profile colors from the currently selected palette.
 *
 * Many drawables, color-state lists, tint lists, and programmatic surfaces are inflated from
 * static colors; walking the view tree recolors them from the active palette.
 */
object ThemeTinter {
    /**
     * Maps the stored stream-quality choice to its preset: "data_saver" and "high_quality" to
     * their presets; "auto", null and anything unknown to AUTO, the default the screen shows.
     */
    @JvmStatic
    fun parseQualityMode(value: String?): StreamConfig = when (value?.trim()) {
        "data_saver" -> StreamConfig.DATA_SAVER
        "high_quality" -> StreamConfig.HIGH
        else -> StreamConfig.AUTO
    }

    /** Palette resolved for the current UI style, computed once. */
    // MainActivity.onCreate replaces it with the stored style's palette, so a style change takes
    // effect on the recreated activity.
    @Volatile
    @JvmField
    var palette: AppUiPalette? = null

    fun paletteFor(context: Context): AppUiPalette {
        // The first call loads the style and builds the palette; later calls return that same
        // object until palette is reassigned. Two threads racing on the first call may both
        // build a palette, and the last write is kept.
        val cached = palette
        if (cached != null) return cached
        return PaletteFactory.fromStyle(UiOptions.loadStyle(context)).also { palette = it }
    }

    /** Color channels within 28 of each other count as the same color; alpha is ignored. */
    fun colorsClose(
        first: Int,
        second: Int,
    ): Boolean {
        // Forcing both alphas to 255 makes the test depend only on RGB. Example: (33,150,243) and
        // (30,136,229) differ by at most 14 per channel and match, while (33,150,243) and
        // (70,150,243) differ by 37 in red and do not.
        val a = ColorUtils.setAlphaComponent(first, 255)
        val b = ColorUtils.setAlphaComponent(second, 255)
        return abs(Color.red(a) - Color.red(b)) <= 28 &&
            abs(Color.green(a) - Color.green(b)) <= 28 &&
            abs(Color.blue(a) - Color.blue(b)) <= 28
    }

    fun roundedBackground(
        fillColor: Int,
        strokeColor: Int,
        radiusDp: Float,
        context: Context,
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // Radius is given in dp and converted to pixels with the display density, so 16dp at
        // density 2.0 is 32px.
        drawable.cornerRadius = radiusDp * context.resources.displayMetrics.density
        drawable.setColor(fillColor)
        // A one-dp stroke truncated to whole pixels: density 1.5 gives 1px, and density 0.75 gives
        // 0, which the next line raises to 1px.
        val strokePx = (context.resources.displayMetrics.density * 1f).toInt()
        drawable.setStroke(if (strokePx < 1) 1 else strokePx, strokeColor)
        return drawable
    }

    fun applyTheme(root: View?) {
        // A null root is a no-op.
        if (root == null) return
        val context = root.context
        val p = paletteFor(context)
        applyThemeToView(root, p, context, 0)
    }

    fun applyThemeToView(
        view: View,
        p: AppUiPalette,
        context: Context,
        depth: Int,
    ) {
        // Recursion stops below nesting depth 40, and deeper views keep their inflated colors.
        if (depth > 40) return

        if (view.id == R.id.map_container) {
            val mapBg = p.windowBg
            // A light window background is swapped for a fixed color on the map container, while a
            // dark one is used as is. The early return skips its background step and all of its
            // children.
            val mapColor =
                if (androidx.core.graphics.ColorUtils
                        .calculateLuminance(mapBg) > 0.5
                ) {
                    Color.parseColor("#E8EEF4")
                } else {
                    mapBg
                }
            view.setBackgroundColor(mapColor)
            return
        }

        // Video surfaces, the preview and WebViews are skipped entirely, including their
        // backgrounds and any children.
        if (view.id == R.id.stream_live_texture ||
            view.id == R.id.stream_rtmp_surface ||
            view.id == R.id.preview_view ||
            view is WebView
        ) {
            return
        }

        when (view) {
            is TextInputLayout -> {
                view.boxBackgroundColor = p.cardBg
                view.setBoxStrokeColor(p.accent)
                view.defaultHintTextColor = ColorStateList.valueOf(p.textSecondary)
                view.hintTextColor = ColorStateList.valueOf(p.accent)
                view.setEndIconTintList(ColorStateList.valueOf(p.textSecondary))
                view.editText?.setTextColor(p.textPrimary)
                view.editText?.setHintTextColor(p.textSecondary)
                return
            }

            is SwitchCompat -> {
                view.setTextColor(p.textPrimary)
                // Thumb and track get separate checked and unchecked colors. This branch does not
                // return, so the switch's background and children still go through the steps
                // below.
                view.thumbTintList =
                    ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked),
                        ),
                        intArrayOf(p.accent, p.accentMuted),
                    )
                view.trackTintList =
                    ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked),
                        ),
                        intArrayOf(ColorUtils.setAlphaComponent(p.accent, 120), ColorUtils.setAlphaComponent(p.border, 180)),
                    )
            }

            is MaterialButton -> {
                // Branch order matters because MaterialButton is also a Button and a TextView, and
                // the first matching branch wins. Logout and delete-account become text-only
                // buttons whose fill is cleared and whose stroke is removed.
                if (view.id == R.id.btn_logout ||
                    view.id == R.id.btn_delete_account
                ) {
                    view.strokeWidth = 0
                    view.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                    view.setTextColor(
                        if (view.id == R.id.btn_delete_account) {
                            p.danger
                        } else {
                            p.textPrimary
                        },
                    )
                } else if (view.strokeWidth > 0) {
                    view.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                    val destructive = view.id == R.id.btn_clear_viewer_pin
                    view.setStrokeColor(ColorStateList.valueOf(if (destructive) p.danger else p.accent))
                    view.setTextColor(if (destructive) p.danger else p.accent)
                    view.rippleColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(p.accent, 40))
                } else if (view.backgroundTintList?.defaultColor?.let { Color.alpha(it) < 20 } == true) {
                    view.setTextColor(if (view.id == R.id.btn_clear_viewer_pin) p.danger else p.accent)
                } else {
                    val destructive = view.id == R.id.btn_clear_viewer_pin
                    val fill = if (destructive) p.danger else p.accent
                    view.backgroundTintList =
                        ColorStateList.valueOf(fill)
                    // Filled buttons pick text color by fill brightness: a fill with luminance
                    // above 0.55 gets a fixed dark text, and anything darker gets white.
                    view.setTextColor(
                        if (androidx.core.graphics.ColorUtils
                                .calculateLuminance(fill) > 0.55
                        ) {
                            Color.parseColor("#1B2430")
                        } else {
                            Color.WHITE
                        },
                    )
                    view.rippleColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(p.textPrimary, 40))
                }
            }

            is Button -> {
                // This branch handles plain Buttons that are not MaterialButtons, and it always
                // gives them a filled background. It uses the same luminance rule as above to
                // choose the text color.
                val c = if (view.id == R.id.btn_logout || view.id == R.id.btn_delete_account) p.danger else p.accent
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(c))
                view.setTextColor(if (androidx.core.graphics.ColorUtils.calculateLuminance(c) > 0.55) android.graphics.Color.parseColor("#1B2430") else android.graphics.Color.WHITE)
            }

            is EditText -> {
                view.setTextColor(p.textPrimary)
                view.setHintTextColor(p.textSecondary)
                val bg = view.background
                // A flat color background is replaced with an 8dp rounded card that has a border.
                // Any other background keeps its shape and is tinted with the card color instead.
                if (bg is ColorDrawable) {
                    view.background = roundedBackground(p.cardBg, p.border, 8f, context)
                } else {
                    ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(p.cardBg))
                }
            }

            is TextView -> {
                if (view !is EditText) {
                    // currentTextColor is the color for the view's current state, so only that
                    // color is compared. The text's other state colors are replaced along with it
                    // whenever a match is found.
                    val color = view.currentTextColor
                    if (Color.alpha(color) < 40) {
                        // Leave nearly transparent text untouched.
                    } else {
                        val map = p
                        val cPrimary = context.getColor(R.color.text_primary)
                        val cSecondary = context.getColor(R.color.text_secondary)
                        val cHint = context.getColor(R.color.text_hint)

                        // Checks run in order and the first match wins, so a color close to both
                        // an accent reference and a text reference becomes the accent. White text
                        // is remapped only when the window background is light, with luminance
                        // above 0.55. Colors that match no reference keep their value.
                        when {
                            colorsClose(color, context.getColor(R.color.primary_color)) ||
                                colorsClose(color, context.getColor(R.color.telegram_brand)) -> {
                                view.setTextColor(map.accent)
                            }
                            colorsClose(color, cSecondary) ||
                                colorsClose(color, cHint) ||
                                colorsClose(color, context.getColor(R.color.gray)) -> {
                                view.setTextColor(map.textSecondary)
                            }
                            colorsClose(color, cPrimary) ||
                                colorsClose(color, context.getColor(R.color.text_dark)) -> {
                                view.setTextColor(map.textPrimary)
                            }
                            colorsClose(color, Color.WHITE) && ColorUtils.calculateLuminance(p.windowBg) > 0.55 -> {
                                view.setTextColor(map.textPrimary)
                            }
                        }
                    }
                }
            }

            is ImageView -> {
                // Only images that already carry an explicit tint list are recolored. Untinted
                // images and the map filter button are left alone.
                if (view.id != R.id.btn_map_filter) {
                    val tint = view.imageTintList?.defaultColor
                    if (tint != null) {
                        when {
                            colorsClose(tint, context.getColor(R.color.primary_color)) -> {
                                view.imageTintList = ColorStateList.valueOf(p.accent)
                            }
                            colorsClose(tint, context.getColor(R.color.bottom_nav_unselected)) ||
                                colorsClose(tint, context.getColor(R.color.text_secondary)) -> {
                                view.imageTintList = ColorStateList.valueOf(p.accentMuted)
                            }
                            colorsClose(tint, Color.parseColor("#E4E6EB")) -> {
                                view.imageTintList = ColorStateList.valueOf(p.textPrimary)
                            }
                        }
                    }
                }
            }

            is ProgressBar -> {
                view.indeterminateTintList = ColorStateList.valueOf(p.accent)
            }

            is TextInputLayout -> {
                view.setBoxStrokeColor(p.accent)
                view.hintTextColor = ColorStateList.valueOf(p.textSecondary)
                view.defaultHintTextColor = ColorStateList.valueOf(p.textSecondary)
            }

            is FloatingActionButton -> {
                // Floating action buttons keep their own styling.
            }
        }

        // These map controls keep their backgrounds, but if they are ViewGroups their children are
        // still walked by the recursion at the end.
        if (view.id == R.id.map_controls ||
            view.id == R.id.btn_favorites ||
            view.id == R.id.btn_map_basemap ||
            view.id == R.id.tv_active_count ||
            view.id == R.id.btn_map_filter ||
            view.id == R.id.btn_map_reset ||
            view.id == R.id.btn_map_refresh
        ) {
            // Map controls keep their own styling.
        } else {
            when (view.id) {
                // These card containers get fresh rounded backgrounds. The new drawable then
                // passes through the recolor step below, which may remap its fill again if a
                // palette color lands close to a legacy color.
                R.id.layout_premium_stream_upsell,
                R.id.layout_login_form,
                R.id.layout_user_info,
                R.id.layout_stream_name_block,
                R.id.profile_topics_card,
                -> {
                    view.background = roundedBackground(p.cardBg, p.border, 16f, context)
                }
                R.id.btn_profile_settings,
                R.id.btn_profile_settings_back,
                -> {
                    view.background = roundedBackground(p.cardBg, p.border, 14f, context)
                }
                R.id.marker_info_bar -> {
                    // The marker bar is restyled only when the saved style string equals
                    // "original".
                    if (UiOptions.loadStyle(context) == "original") {
                        view.background = roundedBackground(p.cardBg, p.border, 22f, context)
                    }
                }
            }
            val nextBg = view.background
            if (nextBg != null) {
                // mutate() gives this view its own drawable state, so recoloring does not change
                // other views that inflated the same resource.
                when (val drawable = nextBg.mutate()) {
                    is ColorDrawable -> {
                        val mapped = mapColor(drawable.color, p, context)
                        if (mapped != null) drawable.color = mapped
                    }
                    is GradientDrawable -> recolorGradient(drawable, p, context)
                    is RippleDrawable -> recolorRipple(drawable, p, context)
                    is LayerDrawable -> {
                        for (i in 0 until drawable.numberOfLayers) {
                            // A layer that throws or returns null is skipped, and the loop moves
                            // on to the next index.
                            val childDrawable = kotlin.runCatching { drawable.getDrawable(i) }.getOrNull()?.mutate() ?: continue
                            when (childDrawable) {
                                is GradientDrawable -> recolorGradient(childDrawable, p, context)
                                is ColorDrawable -> {
                                    val mapped = mapColor(childDrawable.color, p, context)
                                    if (mapped != null) childDrawable.color = mapped
                                }
                                is RippleDrawable -> recolorRipple(childDrawable, p, context)
                            }
                        }
                    }
                    else -> {
                        // Backgrounds of any other drawable type cannot be recolored in place, so
                        // only the card containers fall back to a card-colored tint.
                        when (view.id) {
                            R.id.layout_premium_stream_upsell,
                            R.id.layout_login_form,
                            R.id.layout_user_info,
                            R.id.layout_stream_name_block,
                            R.id.profile_topics_card,
                            -> {
                                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(p.cardBg))
                            }
                        }
                    }
                }
            }
        }

        // Children are themed after their parent, each one level deeper, and all of them use the
        // same palette instance.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyThemeToView(view.getChildAt(i), p, context, depth + 1)
            }
        }
    }

    /** Whether the color matches one of the brand colors (primary button, primary, error). */
    fun isBrandColor(
        bgColor: Int,
        ctx: Context,
    ): Boolean {
        // Alpha is forced to opaque so that translucent brand fills still match on RGB alone.
        val c = ColorUtils.setAlphaComponent(bgColor, 0xFF)

        return colorsClose(c, ctx.getColor(R.color.button_primary)) ||
            colorsClose(c, ctx.getColor(R.color.primary_color)) ||
            colorsClose(c, ctx.getColor(R.color.error_color))
    }

    fun mapColor(
        color: Int,
        p: AppUiPalette,
        ctx: Context,
    ): Int? {
        // Legacy colors are grouped by the palette slot they become. The groups are checked in
        // order, so overlapping references go to the earlier slot. The result carries the palette
        // color's own alpha rather than the input's, and null means the color is not a known
        // legacy color and should be kept.
        val c = ColorUtils.setAlphaComponent(color, 0xFF)
        return when {
            colorsClose(c, ctx.getColor(R.color.card_background)) ||
                colorsClose(c, ctx.getColor(R.color.background_dark)) ||
                colorsClose(c, "#1A2028".toColorInt()) ||
                colorsClose(c, "#1E2430".toColorInt()) ||
                colorsClose(c, "#2B2930".toColorInt()) -> p.cardBg
            colorsClose(c, ctx.getColor(R.color.background_light)) ||
                colorsClose(c, "#0F1419".toColorInt()) ||
                colorsClose(c, "#E8EEF4".toColorInt()) ||
                colorsClose(c, "#F2F4F7".toColorInt()) -> p.windowBg
            colorsClose(c, ctx.getColor(R.color.button_primary)) ||
                colorsClose(c, ctx.getColor(R.color.primary_color)) ||
                colorsClose(c, "#00A8FF".toColorInt()) -> p.accent
            colorsClose(c, ctx.getColor(R.color.button_secondary)) ||
                colorsClose(c, ctx.getColor(R.color.input_background)) ||
                colorsClose(c, "#232B36".toColorInt()) -> p.cardBg
            colorsClose(c, ctx.getColor(R.color.error_color)) ||
                colorsClose(c, "#F44336".toColorInt()) -> p.danger
            colorsClose(c, ctx.getColor(R.color.border_light)) -> p.border
            else -> null
        }
    }

    fun recolorGradient(
        d: GradientDrawable,
        p: AppUiPalette,
        ctx: Context,
    ) {
        // GradientDrawable.color is null for gradients built from color arrays, and the catch also
        // covers a call that throws. In either case the drawable is left untouched.
        val original =
            try {
                d.color
            } catch (_: Throwable) {
                null
            }?.defaultColor ?: return
        // Unknown fills are kept unchanged, and they get no new stroke either.
        val mapped = mapColor(original, p, ctx) ?: return
        d.setColor(mapped)
        // The stroke width is one dp, never less than 1px.
        val widthPx = (ctx.resources.displayMetrics.density * 1f).toInt().coerceAtLeast(1)
        val orig = ColorUtils.setAlphaComponent(original, 0xFF)
        // A stroke is added only for card, dark, input and brand originals, and every other mapped
        // fill keeps its existing stroke. Brand fills get a stroke made of 78% of the new fill and
        // 22% black, so a red channel of 200 becomes 156. The other groups get the palette border
        // color.
        when {
            colorsClose(orig, ctx.getColor(R.color.card_background)) ||
                colorsClose(orig, ctx.getColor(R.color.background_dark)) ||
                colorsClose(orig, ctx.getColor(R.color.input_background)) ||
                isBrandColor(original, ctx) -> {
                val stroke =
                    if (isBrandColor(original, ctx)) {
                        ColorUtils.blendARGB(mapped, Color.BLACK, 0.22f)
                    } else {
                        p.border
                    }
                d.setStroke(widthPx, stroke)
            }
        }
    }

    fun recolorRipple(
        d: RippleDrawable,
        p: AppUiPalette,
        ctx: Context,
    ) {
        // Every layer, including any mask layer, is mutated and remapped the same way as a
        // background. Layers of other drawable types are skipped.
        for (i in 0 until d.numberOfLayers) {
            val child = kotlin.runCatching { d.getDrawable(i) }.getOrNull()?.mutate() ?: continue
            when (child) {
                is GradientDrawable -> recolorGradient(child, p, ctx)
                is ColorDrawable -> {
                    val mapped = mapColor(child.color, p, ctx)
                    if (mapped != null) child.color = mapped
                }
            }
        }
    }
}
