/*
 * Drives a view from a running ValueAnimator: mode 0 reads each frame as a Float horizontal
 * offset, and any other mode reads an Int color for a new shaped background.
 */
package app.stream

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View

internal class AnimationUpdateListener(
    private val view: View, private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val value = animation.animatedValue as Float
                view.translationX = value
            }
            else -> {
                val value = animation.animatedValue as Int
                // A fresh drawable is built on every frame, replacing the view's background
                // instead of mutating the previous one.
                val circle = GradientDrawable().apply {
                    shape = 1
                    setColor(value)
                }
                view.background = circle
            }
        }
    }
}
