/*
 * Room entity for table tb_path: each row holds an indexed engagementId, the pLat/pLng and
 * dLat/dLng pairs, distance, time and timeStamp.
 */
package product.clicklabs.jugnoo.driver.directions.room.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tb_path")
data class Path(
    @ColumnInfo(index = true) val engagementId : Long,
    val pLat : Double,
    val pLng : Double,
    val dLat : Double,
    val dLng : Double,
    val distance : Double,
    val time : Double,
    val timeStamp: Long
) {
    /**
     * Left at 0 so Room generates the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
