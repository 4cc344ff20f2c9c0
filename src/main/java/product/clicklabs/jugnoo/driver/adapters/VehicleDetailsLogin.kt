/*
 * Carries a vehicle's details through JSON by way of Gson and through Android Parcels. Gson maps
 * each property by its SerializedName key. The Parcel constructor and writeToParcel must keep the
 * same field order, because a Parcel is read back by position. Int ids go through writeValue and
 * readValue so a null id survives the round trip. JvmOverloads lets Java callers pass only the
 * number and year, leaving the other fields null.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VehicleDetailsLogin @JvmOverloads constructor(
    @SerializedName("vehicle_number") @Expose var vehicleNumber: String?,
    @SerializedName("vehicle_year") @Expose var vehicleYear: String?,
    @SerializedName("brand") @Expose val brand: String? = null,
    @SerializedName("model_name") @Expose val modelName: String? = null,
    @SerializedName("model_id") @Expose val modelId: Int? = null,
    @SerializedName("color") @Expose val color: String? = null,
    @SerializedName("color_id") @Expose val colorId: Int? = null,
    @SerializedName("no_of_doors") @Expose val doors: String? = null,
    @SerializedName("door_id") @Expose val doorId: Int? = null,
    @SerializedName("no_of_seat_belts") @Expose val seatBelts: String? = null,
    @SerializedName("seat_belt_id") @Expose val seatBeltId: Int? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same spot in both.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vehicleNumber)
        parcel.writeString(vehicleYear)
        parcel.writeString(brand)
        parcel.writeString(modelName)
        // writeValue is used instead of writeInt so a null id can be written.
        parcel.writeValue(modelId)
        parcel.writeString(color)
        parcel.writeValue(colorId)
        parcel.writeString(doors)
        parcel.writeValue(doorId)
        parcel.writeString(seatBelts)
        parcel.writeValue(seatBeltId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this companion by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<VehicleDetailsLogin> {
        override fun createFromParcel(parcel: Parcel): VehicleDetailsLogin {
            return VehicleDetailsLogin(parcel)
        }

        override fun newArray(size: Int): Array<VehicleDetailsLogin?> {
            return arrayOfNulls(size)
        }
    }

}
