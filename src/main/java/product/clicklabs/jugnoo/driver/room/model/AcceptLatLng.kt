package product.clicklabs.jugnoo.driver.room.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "lat_lng_table")
data class AcceptLatLng(
    val engagementId: Long,
    val lat: Double,
    val lng: Double,
    val timeStamp: Long
) {

    @PrimaryKey(autoGenerate = true)
    var acceptedTime: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AcceptLatLng) return false

        if (engagementId != other.engagementId) return false
        // compareTo treats NaN as equal to NaN and tells 0.0 apart from -0.0, which matches how
        // Double.hashCode hashes these values.
        if (lat.compareTo(other.lat) != 0) return false
        if (lng.compareTo(other.lng) != 0) return false
        if (timeStamp != other.timeStamp) return false
 
        return true
    }

    override fun hashCode(): Int {
        var result = engagementId.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lng.hashCode()
        result = 31 * result + timeStamp.hashCode()
         return result
    }



}
