/*
 * Gives empty start, cancel and repeat callbacks; a subclass implements onAnimationEnd, which is
 * also called after a cancel.
 */
package app.player

import android.animation.Animator

/**
 * An AnimatorListener for callers that only need the end of the animation.
 */
abstract class AnimatorEndListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
