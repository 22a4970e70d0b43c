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
	private var riseAnimator: Animator? = null
	private var fallAnimator: Animator? = null
	private var targetView: View? = null
	
	
	fun start(target: View) {
		targetView = target
		stopped = false
		target.clearAnimation()
		
		val animator = ObjectAnimator.ofFloat(target, "translationY", -20f, 0f).apply {
			duration = 200
			interpolator = AccelerateDecelerateInterpolator()
		}
		riseAnimator = animator
		
		val effect = RotateAnimation(-10f, 10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
			repeatCount = 45
			duration = 20
			interpolator = LinearInterpolator()
			repeatMode = Animation.REVERSE
			setAnimationListener(object : AnimationEndListener() {
				override fun onAnimationEnd(animation: Animation?) {
					if (!stopped) animator.start()
				}
			})
		}
		
		val fall = ObjectAnimator.ofFloat(target, "translationY", 0f, -20f).apply {
			duration = 500
			startDelay = 1000
			interpolator = AccelerateDecelerateInterpolator()
			addListener(object : AnimatorEndListener() {
				override fun onAnimationEnd(animation: Animator) {
					if (!stopped) target.startAnimation(effect)
				}
			})
		}
		fallAnimator = fall
		
		animator.addListener(object : AnimatorEndListener() {
			override fun onAnimationEnd(animation: Animator) {
				if (!stopped) fall.start()
			}
		})
		
		fall.start()
	}
	
	fun stop() {
		stopped = true
		targetView?.clearAnimation()
		riseAnimator?.removeAllListeners()
		fallAnimator?.removeAllListeners()
		fallAnimator?.cancel()
		riseAnimator?.cancel()
	}
}
