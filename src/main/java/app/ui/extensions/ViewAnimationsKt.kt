/*
 * Shows and hides views, using view animations for fades and slides and an Animator for the
 * circular reveal. Slide distances and reveal centers come from the view's current width and
 * height, so a view that is not yet laid out does not move. circleReveal can hide the view first
 * and wait for the delay, then calls revealCircleNow, which picks the center and radius and
 * attaches the end listener. Each function prints exceptions instead of throwing them.
 */
package app.ui.extensions

import android.animation.Animator
import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import app.common.enums.Placement
import app.player.AnimationEndListener
import app.player.AnimatorEndListener
import kotlin.math.hypot

/**
 * fillAfter keeps alpha at 1 once the fade ends. The view is made visible before the animation
 * starts so the fade can be seen.
 */
fun View.fadeIn(duration: Long = 500) {
    try {
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = duration
        fadeIn.fillAfter = true

        setVisible()
        startAnimation(fadeIn)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

// Hide View From Top
fun View.hideFromTop(duration: Long = 700) {

    try {
        val animationSet = AnimationSet(true)
        animationSet.duration = duration
        animationSet.interpolator = AccelerateDecelerateInterpolator()

        // Moves down by the view's own height while it fades out, so a 120 px tall view ends 120
        // px below its layout position.
        val slideDown = TranslateAnimation(
            0f, 0f,
            0f, this.height.toFloat()
        )
        val fadeIn = AlphaAnimation(1.0f, 0.0f)
        animationSet.addAnimation(fadeIn)
        animationSet.addAnimation(slideDown)

        // At the end, the fill-after state is cleared and the view is set gone, so it leaves the
        // layout instead of staying transparent.
        animationSet.setAnimationListener(
            object : AnimationEndListener(){
                override fun onAnimationEnd(animation: Animation?) {
                    this@hideFromTop.clearAnimation()
                    this@hideFromTop.setGone()
                }
            }
        )
        animationSet.fillAfter = true

        // A view that is not visible is left as it is, and no end listener fires.
        if (this.visibility == View.VISIBLE) {
            this.startAnimation(animationSet)
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

// Show View From Bottom
fun View.animateViewFromBottom(duration: Long = 700) {

    try {
        // Cancels any animation still running on the view before making it visible.
        this.clearAnimation()
        this.setVisible()

        val animationSet = AnimationSet(true)
        animationSet.duration = duration

        animationSet.interpolator = AccelerateDecelerateInterpolator()
        // Starts one view height below its layout position and slides back up while fading in.
        val slideUp = TranslateAnimation(
            0f, 0f,
            this.height.toFloat(), 0f
        )
        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        animationSet.addAnimation(slideUp)
        animationSet.addAnimation(fadeIn)
        animationSet.fillAfter = true
        this.startAnimation(animationSet)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

// Circle Reveal
@SuppressLint("NewApi")
private fun revealCircleNow(view: View, placement: Placement, show: Boolean, duration: Long) {
    // By default the center is the middle of the view and the radius is the full diagonal; the
    // placements below move the center to a corner or an edge midpoint.
    var cx = view.width / 2
    var cy = view.height / 2
    // The full diagonal reaches every corner from any corner or edge center; for a 200 x 100 view
    // it is about 223.6.
    var finalRadius = hypot(view.width.toDouble(), view.height.toDouble()).toFloat()

    when (placement) {
        Placement.TOP_LEFT -> {
            cx = 0
            cy = 0
        }
        Placement.TOP_RIGHT -> {
            cx = view.width
            cy = 0
        }
        Placement.BOTTOM_LEFT -> {
            cx = 0
            cy = view.height
        }
        Placement.BOTTOM_RIGHT -> {
            cx = view.width
            cy = view.height
        }
        Placement.BOTTOM -> {
            cx = view.width / 2
            cy = view.height
        }
        Placement.TOP -> {
            cx = view.width / 2
            cy = 0
        }
        Placement.RIGHT -> {
            cx = view.width
            cy = view.height / 2
        }
        Placement.LEFT -> {
            cx = 0
            cy = view.height / 2
        }
        Placement.CENTER -> {
            // From the middle, half the diagonal is enough: for 200 x 100, hypot(100, 50) is about
            // 111.8.
            finalRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()
        }
    }

    var revealed = false

    try {
        if (Build.VERSION.SDK_INT >= 21) {
            val anim: Animator = if (show)
                ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius)
            else {
                ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0f)
            }

            // A duration of -1 keeps the animator's default duration.
            if (duration != -1L) {
                anim.duration = duration
            }

            // The view is made visible first so that a shrinking reveal can be seen; on a hide,
            // the end listener then makes it invisible.
            view.setVisible()

            if (!show) {
                anim.addListener(
                    object : AnimatorEndListener(){
                        override fun onAnimationEnd(animator: Animator) {
                            view.setInvisible()
                        }
                    }
                )
            }

            anim.start()

            revealed = true
        }

        // Below API 21, no animation runs and the view is simply made visible.
        if (!revealed) {
            view.visibility = View.VISIBLE
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

fun View.circleReveal(placement: Placement = Placement.CENTER, show: Boolean = true,
                      duration: Long = -1, delay: Long = 500) {
    // A view being shown is hidden first, so it stays unseen until the reveal starts.
    if (show) {
        setInvisible()
    }

    // A non-zero delay posts through runDelayed on the calling thread's Looper, so size and
    // placement are read only when the reveal runs.
    if (delay != 0L) {
        runDelayed(delay) {
            revealCircleNow(this, placement, show, duration)
        }
    } else {
        revealCircleNow(this, placement, show, duration)
    }
}
