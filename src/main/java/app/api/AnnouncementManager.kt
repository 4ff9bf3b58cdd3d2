/*
 * Brings a freshly built screen in line with the app's chosen UI style: paints the root with the
 * palette's background and tints the view tree (ThemeTinter), as MainActivity does for the
 * attached screens when the style changes.
 */
package app.api

import android.view.View

object AnnouncementManager {
    @JvmStatic
    fun apply(root: View) {
        root.setBackgroundColor(ThemeTinter.paletteFor(root.context).windowBg)
        ThemeTinter.applyTheme(root)
    }
}
