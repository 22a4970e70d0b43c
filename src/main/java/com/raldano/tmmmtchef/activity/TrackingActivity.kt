/*
 * Shows one order's trip on a map. The order is fetched by the id passed in the intent, then its
 * duration and distance are written to text views and the map is requested. When the map is ready,
 * markers are drawn for pickup, dropoff and driver, and the camera zooms onto the driver. Two
 * cards start a phone call to the driver or the user, with a runtime CALL_PHONE permission request
 * when needed. The number being dialled is kept in a field so the call can resume from the
 * permission result callback.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.common.enums.Outcome
import app.common.enums.Permission
import app.intent.PermissionHelper
import app.ui.extensions.dismissProgress
import app.ui.extensions.enqueue
import app.ui.extensions.formatDecimal
import app.ui.extensions.formatDuration
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.showNegativeSnackBarRes
import app.ui.extensions.showProgressDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.OrderModel
import kotlin.math.roundToLong

class TrackingActivity : BaseActivity(), OnMapReadyCallback {
    private lateinit var orderModel: OrderModel
    /**
     * Holds the last number tapped so onRequestPermissionsResult can retry the call after the
     * permission is granted.
     */
    private lateinit var contactNo: String
    private var googleMap: GoogleMap? = null

    private val permissionHelper: PermissionHelper by lazy {
        PermissionHelper(this)
    }

    /**
     * Resolved on first use, which comes after setContentView has inflated the layout that holds
     * the map fragment.
     */
    private val mapFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
    }

    private fun loadOrder() {
        showProgressDialog()

        val id = intent.getStringExtra("key.order.model")
        // The map is requested only after orderModel is assigned, so onMapReady can draw markers
        // from it; a null model on success leaves the trip info and map unset.
        getServiceClient().getOrderById(id).enqueue { model, error, outcome ->
            dismissProgress()
            when (outcome) {
                Outcome.Success -> when (model) {
                    null -> {
                    }
                    else -> {
                        orderModel = model
                        showTripInfo()
                        mapFragment.getMapAsync(this@TrackingActivity)
                    }
                }
                Outcome.Failure -> handleErrorResponse(error, this)
            }
        }
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE; without it a permission request is made and
     * the call is retried from onRequestPermissionsResult.
     */
    private fun callPhone(number: String) {
        val permission = Permission.CALL_PHONE
        val granted = permissionHelper.hasPermissions(permission)

        when (granted) {
            true -> {
                startActivity(Intent(Intent.ACTION_CALL).apply {
                    data = Uri.parse("tel:" + number)
                })
            }
            else -> permissionHelper.requestPermissionsIfNeeded(permission)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // On a Success outcome the number saved in contactNo is dialled again; on Failure a
        // snackbar is shown.
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults) { permission, outcome ->
            when (outcome) {
                Outcome.Success -> callPhone(contactNo)
                Outcome.Failure -> showNegativeSnackBarRes(R.string.msg_permission_denied_for_call)
            }
        }


    }

    private fun setupClickListeners() {
        // The number is built at tap time by joining country code and mobile, so "+1" and
        // "5550100" give "+15550100".
        findViewById<CardView>(R.id.uiCardDriverCall).setOnClickListener {
            contactNo = orderModel.driverCCode + orderModel.driverMobile
            callPhone(contactNo)
        }

        findViewById<CardView>(R.id.uiCardUserCall).setOnClickListener {
            contactNo = orderModel.userCCode + orderModel.userMobile
            callPhone(contactNo)
        }
    }

    private fun showTripInfo() {
        // A null duration shows as zero; the value is rounded to a whole number and multiplied by
        // 1000 before formatting, so 125.6 becomes 126 and then 126000.
        val duration = orderModel.duration ?: 0.0
        findViewById<AppCompatTextView>(R.id.uiTvDuration).text =
            formatDuration(duration.roundToLong().times(1000))

        // Divided by 1000 and labelled with the km string, so 2500.0 displays as 2.5 km, subject
        // to formatDecimal's rounding.
        val distance = (orderModel.distance ?: 0.0) / 1000
        findViewById<AppCompatTextView>(R.id.uiTvDistance).text =
            "${distance.formatDecimal()} ${getString(R.string.km)}"
    }

    private fun drawMapMarkers() {
        googleMap?.apply {
            // Removes earlier markers so a repeated call does not stack duplicates; nothing is
            // drawn while googleMap is null.
            clear()
            // Coordinates are stored as [longitude, latitude]
            orderModel.fromLoc?.let {
                val coordinates = it.coordinates
                if (!coordinates.isNullOrEmpty()) {
                    // A list with only one entry throws when index 1 is read; the catch skips that
                    // marker and the others are still drawn.
                    try {
                        val coord =
                            LatLng(coordinates[1], coordinates[0])
                        val marker = MarkerOptions().apply {
                            position(coord)
                            title("Pickup Location")
                            snippet("YOU")
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker))
                        }

                        googleMap?.addMarker(marker)
                    } catch (ignored: Exception) {
                    }
                }
            }

            orderModel.toLoc?.let {
                val coordinates = it.coordinates
                if (!coordinates.isNullOrEmpty()) {
                    try {
                        val coord =
                            LatLng(coordinates[1], coordinates[0])
                        val marker = MarkerOptions().apply {
                            position(coord)
                            title("Dropoff Location")
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dest))
                        }

                        googleMap?.addMarker(marker)
                    } catch (ignored: Exception) {
                    }
                }
            }

            orderModel.driver?.loc?.let {
                val coordinates = it.coordinates
                if (!coordinates.isNullOrEmpty()) {
                    try {
                        val coord =
                            LatLng(coordinates[1], coordinates[0])
                        val marker = MarkerOptions().apply {
                            position(coord)
                            title(orderModel.driver?.name)
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi_marker))
                        }
                        googleMap?.addMarker(marker)

                        // Only the driver marker moves the camera, centring on it at zoom 16; with
                        // no driver location the camera stays where it was.
                        val cam = CameraUpdateFactory.newLatLngZoom(coord, 16F)
                        googleMap?.animateCamera(cam)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Called when the getMapAsync request from loadOrder delivers the map; the reference is
        // kept so drawMapMarkers can use it.
        this.googleMap = googleMap
        drawMapMarkers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking)
        val toolbar = findViewById<Toolbar>(R.id.uiToolbar)
        // The toolbar's back arrow calls onBackPressed, which plays the slide animation from
        // BaseActivity.
        setupToolbar(toolbar, true)
        setupClickListeners()
        loadOrder()
    }
}
