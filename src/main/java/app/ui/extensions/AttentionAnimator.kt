/*
 * Runs a repeating attention loop on one view: after a one-second delay it lifts the view 20
 * pixels over half a second, wobbles it around its center, drops it back, and then lifts it again.
 * The three steps chain through end listeners, and each listener checks the shared stopped flag.
 * The animators and the target are kept in fields so that stop() can reach them and break the
 * cycle.
 */
package app.ui.extensions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import app.player.AnimationEndListener
import app.player.AnimatorEndListener

class AttentionAnimator {
	private var stopped: Boolean = false
	private var dropAnimator: Animator? = null
	private var liftAnimator: Animator? = null
	private var targetView: View? = null
	
	
	fun start(target: View) {
		targetView = target
		stopped = false
		target.clearAnimation()
		
		val drop = ObjectAnimator.ofFloat(target, "translationY", -20f, 0f).apply {
			duration = 200
			interpolator = AccelerateDecelerateInterpolator()
		}
		dropAnimator = drop
		
		val wobble = RotateAnimation(-10f, 10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
			// With 45 repeats of 20 ms in REVERSE mode the wobble makes 46 passes between -10 and
			// 10 degrees, about 920 ms in all.
			repeatCount = 45
			duration = 20
			interpolator = LinearInterpolator()
			repeatMode = Animation.REVERSE
			setAnimationListener(object : AnimationEndListener() {
				override fun onAnimationEnd(animation: Animation?) {
					if (!stopped) drop.start()
				}
			})
		}
		
		val lift = ObjectAnimator.ofFloat(target, "translationY", 0f, -20f).apply {
			duration = 500
			startDelay = 1000
			interpolator = AccelerateDecelerateInterpolator()
			addListener(object : AnimatorEndListener() {
				override fun onAnimationEnd(animation: Animator) {
					if (!stopped) target.startAnimation(wobble)
				}
			})
		}
		liftAnimator = lift
		
		// This listener is attached only after lift exists because it starts lift, which closes
		// the loop drop, lift, wobble, drop.
		drop.addListener(object : AnimatorEndListener() {
			override fun onAnimationEnd(animation: Animator) {
				if (!stopped) lift.start()
			}
		})
		
		lift.start()
	}
	
	fun stop() {
		// The flag is set first because clearAnimation can end the wobble, and its listener would
		// otherwise start drop again.
		stopped = true
		targetView?.clearAnimation()
		dropAnimator?.removeAllListeners()
		liftAnimator?.removeAllListeners()
		liftAnimator?.cancel()
		dropAnimator?.cancel()
	}
}
