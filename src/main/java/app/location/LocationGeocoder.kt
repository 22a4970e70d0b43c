/*
 * Reverse geocodes one fixed coordinate off the main thread and returns the filled Place on the UI
 * thread. The constructor copies the coordinates once, so every lookup on an instance uses the
 * same point. A null LatLng gives 0.0, 0.0. reverseGeocodeNewPlace starts from a fresh Place,
 * while reverseGeocode overwrites the address fields and coordinates of the Place it is given.
 */
package app.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import app.place.Place
import com.google.android.gms.maps.model.LatLng
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Locale

class LocationGeocoder (private var context: Context, latLng : LatLng?) {

    private var latitude : Double = 0.0
    private var longitude : Double = 0.0

    init {
        this.latitude = latLng?.latitude ?: 0.0
        this.longitude = latLng?.longitude ?: 0.0
    }

    fun reverseGeocodeNewPlace(listener: (Place) -> Unit) {
        reverseGeocode(Place(), listener)
    }


    fun reverseGeocode(placeModel: Place, listener: (Place) -> Unit) {
        try {
            doAsync {
                val geocoder = Geocoder(context, Locale.getDefault())

                // Address found using the Geocoder.
                val addresses = runCatching { geocoder.getFromLocation(
                    latitude,
                    longitude,
                    1
                ) }.getOrNull().orEmpty()

                // The lookup asks for at most one result. Any exception from getFromLocation
                // becomes null and then an empty list. A blank Address is then used, so the place
                // is still filled and the listener is always called.
                val address = addresses.firstOrNull() ?: Address(Locale.getDefault())
                placeModel.name = address.getAddressLine(0)
                placeModel.state = address.getAdminArea()
                placeModel.country = address.getCountryName()
                placeModel.zipCode = address.getPostalCode()
                placeModel.address = address.getLocality()
                placeModel.phone = address.getPhone()
                placeModel.city = address.getLocality()
                placeModel.street = address.getThoroughfare()
                placeModel.latitude = latitude
                placeModel.longitude = longitude
                uiThread {
                    listener(placeModel)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
