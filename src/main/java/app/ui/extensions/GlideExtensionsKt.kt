/*
 * Wraps a lambda in a SimpleTarget, starts the Glide request into it, and returns the target so
 * the caller can keep it; only onResourceReady is forwarded to the lambda.
 */
package app.ui.extensions

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

inline fun <T> RequestBuilder<T>.simpleTarget(crossinline onResourceReady: (resource: T, transition: Transition<in T>?) -> Unit,):
        SimpleTarget<T> {
    val target = object : SimpleTarget<T>() {
        override fun onResourceReady(resource: T, transition: Transition<in T>?) {
            onResourceReady.invoke(resource, transition)
        }
    }
    into(target)
    return target
}
