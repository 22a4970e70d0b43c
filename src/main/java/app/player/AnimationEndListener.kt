/*
 * Gives empty start and repeat callbacks, so a subclass has to implement only onAnimationEnd.
 */
package app.player

import android.view.animation.Animation

/**
 * An AnimationListener for callers that only need the end of the animation.
 */
abstract class AnimationEndListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
