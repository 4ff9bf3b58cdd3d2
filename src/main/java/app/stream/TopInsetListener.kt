/*
 * Window-insets listener that keeps a screen clear of the system bars at its top edge: it sets the
 * view's top padding to the top inset of the given inset types plus a fixed extra padding, keeps the
 * other paddings, and passes the insets on. ProfileFragment creates it with the status bars
 * (WindowInsetsCompat.Type.statusBars(), which is 1).
 */
package app.stream

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class TopInsetListener(private val paddingPx: Int, private val insetTypes: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val top = insets.getInsets(insetTypes).top
        v.setPadding(v.paddingLeft, top + paddingPx, v.paddingRight, v.paddingBottom)
        return insets
    }
}
