/*
 * Gets one device position for a caller through the platform LocationManager: a stored fix when
 * any enabled provider has one, otherwise the first live fix from a one-shot listener. The
 * callback may run at once on the calling thread or later on the main thread. It never runs
 * without a location permission or when no provider is enabled.
 */
package app.core.common.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng

/**
 * The device's current position through LocationManager. Without a location permission it does
 * nothing: callers ask for the permission first.
 */
class LocationHelper(private val context: Context) {

    /**
     * Fetched on first use, so the system service is looked up only when a position is asked for.
     */
    private val locationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Hands back the newest last-known fix of the enabled providers at once. With none stored, it
     * asks the enabled providers for updates and hands back the first fix that arrives (on the
     * main thread), then stops listening.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(callback: (LatLng) -> Unit) {
        if (!hasPermission()) return
        // true limits the list to enabled providers; when it is empty, no fix is read or requested
        // and the callback never runs.
        val providers = locationManager.getProviders(true)
        // Picks the newest stored fix by its time; for example, a gps fix stamped 1000 and a
        // network fix stamped 2000 give the network fix.
        val lastKnown = providers
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        if (lastKnown != null) {
            callback(LatLng(lastKnown.latitude, lastKnown.longitude))
            return
        }
        val listener = object : LocationListener {
            // Several providers may report before the updates are removed; only the first counts.
            private var delivered = false

            override fun onLocationChanged(location: Location) {
                // Unregistered before the guard, so the listener stops hearing from every provider
                // after the first report.
                locationManager.removeUpdates(this)
                if (delivered) return
                delivered = true
                callback(LatLng(location.latitude, location.longitude))
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }
        // The passive provider only relays fixes that other requests produce, so it is skipped.
        // Zero minimum time and distance ask for a fix as soon as possible, delivered on the main
        // looper.
        providers.filter { it != LocationManager.PASSIVE_PROVIDER }.forEach {
            locationManager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper())
        }
    }

    /**
     * Either the fine or the coarse permission is enough.
     */
    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
