/*
 * Animates the map camera to the point at a fixed zoom of 16.5.
 */
package app.ui.extensions

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

fun GoogleMap.animateCamera(latLng: LatLng) {
	animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.5f))
}
