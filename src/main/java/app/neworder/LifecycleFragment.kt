/*
 * A fragment base class that inflates the layout given by layoutId(), hands the new view to
 * bindViews() and calls releaseViews() once the view is destroyed. It also mirrors its own
 * callbacks into a private LifecycleRegistry held by the nested RegistryOwner, so that registry's
 * state follows the fragment from create through destroy.
 */
package app.neworder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class LifecycleFragment : Fragment() {
    private val registryOwner = RegistryOwner()

    override fun onResume() {
        super.onResume()
        registryOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStart() {
        super.onStart()
        registryOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onStop() {
        // The stop event is sent before super.onStop(), so the registry leaves STARTED before the
        // fragment's own stop work runs.
        registryOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        bindViews(view)
        // ON_CREATE is sent here, after bindViews(), so the registry reaches CREATED only once the
        // subclass's views are bound.
        registryOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(layoutId(), group, false)
    }

    abstract fun layoutId(): Int

    abstract fun bindViews(view: View)

    abstract fun releaseViews()

    override fun onDestroy() {
        // As with onStop, the registry reaches DESTROYED before the fragment's own teardown runs.
        registryOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // releaseViews() runs after super.onDestroyView(), so subclasses drop their view
        // references only after the base class has finished its own teardown.
        releaseViews()
    }

    override fun onPause() {
        super.onPause()
        registryOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    // Lifecycle owner whose state follows this fragment's callbacks.
    class RegistryOwner : LifecycleOwner {
        /**
         * The registry is created with this owner and is returned on every call, so all events go
         * to the same instance.
         */
        private val registry: LifecycleRegistry = LifecycleRegistry(this)
        override fun getLifecycle(): LifecycleRegistry {
            return registry
        }
    }
}
