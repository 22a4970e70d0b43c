/*
 * Lets the user choose an address by panning a map: whenever the camera comes to rest, the point
 * under the map's center is reverse-geocoded into a Place and its name is shown. onCreate calls
 * setupMap, which adds or reuses the map fragment. Once the map is ready, it centers either on
 * coordinates passed in the intent or on the device location, asking for GPS permission first if
 * needed. A granted permission re-runs that centering step. Confirming returns the last geocoded
 * Place as the result.
 */
package com.raldano.tmmmtchef.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import app.common.enums.Outcome
import app.common.enums.Permission
import app.intent.PermissionHelper
import app.location.LocationGeocoder
import app.core.common.location.LocationHelper
import app.place.Place
import app.ui.extensions.animateCamera
import app.ui.extensions.setGone
import app.ui.extensions.showNegativeSnackBarRes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.model.LatLng
import com.raldano.tmmmtchef.R

class AddressPickerActivity : BaseActivity() {

    private var googleMap: GoogleMap? = null
    private var selectedPlace: Place? = null
    private var myLocationButton: View? = null
    private val mapFragment by lazy {
        // The fragment is looked up by its class-name tag, so after recreation the existing map
        // fragment is reused instead of a second one being created.
        fragmentManager.findFragmentByTag(MapFragment::class.java.simpleName) as MapFragment? ?: MapFragment.newInstance()
    }

    private val permissionHelper by lazy { PermissionHelper(this) }
    private val locationHelper by lazy { LocationHelper(this) }
    /**
     * Same camera move and fetch as moveCameraAndFetch, at zoom 16.5, kept as a lambda so it can
     * be handed to the location helper.
     */
    private val locationCallback : (LatLng) -> Unit = {
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 16.5f))
        fetchAddress(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_picker)
        setupMap()
        setupClickListeners()
    }

    // region -------------------- Map Setup --------------------
    private fun setupMap() {
        // A recreated activity gets its map back from the fragment manager; only a first start adds one.
        if (!mapFragment.isAdded) fragmentManager
            .beginTransaction()
            .add(R.id.uiFlAddressPickerContainer, mapFragment, MapFragment::class.java.simpleName)
            .commit()

        mapFragment.getMapAsync { map ->
            googleMap = map
            googleMap?.uiSettings?.isMyLocationButtonEnabled = false
            // Fires after user pans and after programmatic moves alike, so every settled position
            // updates the shown address.
            googleMap?.setOnCameraIdleListener {
                val target = googleMap!!.cameraPosition.target
                fetchAddress(target)
            }

            // The map's built-in my-location button, found through the map view's internal ids
            myLocationButton = (mapFragment.view?.findViewById<View>(1)?.parent as View)
                .findViewById(2)

            // With permission already held, the map centers at once; otherwise the grant arrives
            // later in onRequestPermissionsResult.
            if (permissionHelper.hasPermissions(Permission.GPS)) {
                showCurrentLocation()
            } else {
                permissionHelper.requestPermissionsIfNeeded(Permission.GPS)
            }
        }
    }

    private fun moveCameraAndFetch(latLng: LatLng) {
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.5f))
        fetchAddress(latLng)
    }
    // endregion

    // region -------------------- Click Listeners --------------------
    private fun setupClickListeners() {
        // The custom card forwards its click to the map's own hidden my-location button, so the
        // map's built-in centering behaviour is reused.
        findViewById<CardView>(R.id.uiCvMyLocation).setOnClickListener { myLocationButton?.performClick() }
        findViewById<AppCompatButton>(R.id.uiBtnConfirm).setOnClickListener { finishWithPlace() }
        findViewById<AppCompatImageView>(R.id.uiIvBack).setOnClickListener { onBackPressed() }
    }
    // endregion

    // region -------------------- Logic --------------------
    private fun fetchAddress(latLng: LatLng) {
        // A new geocoder is made for each position; each callback overwrites selectedPlace, so
        // confirming returns whichever result arrived last.
        LocationGeocoder(this, latLng).reverseGeocodeNewPlace {
            selectedPlace = it
            findViewById<AppCompatTextView>(R.id.uiTvSelectedAddress).text = it.name
        }
    }

    @SuppressLint("MissingPermission")
    private fun showCurrentLocation() {
        googleMap?.isMyLocationEnabled = true
        // The built-in button is hidden so that only the card in the layout is visible, while
        // still being clickable through it.
        myLocationButton?.let { it.setGone() }
        // Coordinates supplied by the caller take priority over the device's current location.
        val intentLatLng = getIntentLatLng()
        if (intentLatLng != null)
            moveCameraAndFetch(intentLatLng)
        else
            locationHelper.getCurrentLocation(
                locationCallback
            )
    }

    private fun getIntentLatLng(): LatLng? {
        val lat = intent.getDoubleExtra("key.latitude", 0.0)
        val lng = intent.getDoubleExtra("key.longitude", 0.0)
        // A 0.0 default marks a missing extra, so a point on the equator or prime meridian counts
        // as absent, e.g. lat 0.0, lng 10.0 gives null.
        return if (lat != 0.0 && lng != 0.0) LatLng(lat, lng) else null
    }

    private fun finishWithPlace() {
        // If no address has been geocoded yet, no result is set and the screen still closes.
        selectedPlace?.also {
            setResult(RESULT_OK, Intent().putExtra("key.place", it))
        }
        super.onBackPressed()
    }
    // endregion

    // region -------------------- Permissions / Results --------------------
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Success re-runs showCurrentLocation and Failure shows a denial message; any other
        // outcome is ignored.
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults) { code, result ->
            when (result) {
                Outcome.Success -> showCurrentLocation()
                Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_gps)
                else -> Unit
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 5500 with RESULT_OK is handled. A missing LatLng extra returns early.
        // Otherwise the camera is animated, and its idle callback then fetches the address.
        if (requestCode == 5500 && resultCode == RESULT_OK) {
            val latLng = data?.getParcelableExtra<LatLng>("Key.address.lat.lng") ?: return
            googleMap?.animateCamera(latLng)
        }
    }
    // endregion
}
