/*
 * Holds a place's coordinates, an optional LatLng and its text details in mutable fields, and lets
 * Android pass it between components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR.createFromParcel, reads them back in
 * the same order, so the two lists must change together. Text fields start as empty strings but
 * may come back null after a round trip, since readString can return null.
 */
package app.place

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

class Place() : Parcelable {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var location: LatLng? = null
    var placeId: String? = ""
    var name: String? = ""
    var address: String? = ""
    var phone: String? = ""
    var city: String? = ""
    var state: String? = ""
    var country: String? = ""
    var zipCode: String? = ""
    var street: String? = ""
    var notes: String? = ""

    /**
     * Reads in exactly the order writeToParcel writes; a field added, removed or moved in only one
     * of the two shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        // location may be null; writeParcelable writes a null marker, and readParcelable turns it
        // back into null.
        location = parcel.readParcelable(LatLng::class.java.classLoader)
        placeId = parcel.readString()
        name = parcel.readString()
        address = parcel.readString()
        phone = parcel.readString()
        city = parcel.readString()
        state = parcel.readString()
        country = parcel.readString()
        zipCode = parcel.readString()
        street = parcel.readString()
        notes = parcel.readString()
    }

    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeParcelable(location, flags)
        parcel.writeString(placeId)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(phone)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(country)
        parcel.writeString(zipCode)
        parcel.writeString(street)
        parcel.writeString(notes)
    }

    public override fun describeContents(): Int {
        return 0
    }

    /**
     * The object must be named CREATOR for Android's Parcelable lookup; newArray returns an array
     * of nulls for the framework to fill.
     */
    public companion object CREATOR : Parcelable.Creator<Place> {
        public override fun createFromParcel(parcel: Parcel): Place {
            return Place(parcel)
        }

        public override fun newArray(size: Int): Array<Place?> {
            return arrayOfNulls(size)
        }
    }

}
