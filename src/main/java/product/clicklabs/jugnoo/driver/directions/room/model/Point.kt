/*
 * Room entity for table tb_point: each row is one lat/lng tied to a tb_path row via the indexed
 * pathId, with updates cascading and deletes not propagating.
 */
package product.clicklabs.jugnoo.driver.directions.room.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(tableName = "tb_point",
    foreignKeys = [ForeignKey(entity = Path::class, parentColumns = ["id"],
        childColumns = ["pathId"], onUpdate = ForeignKey.CASCADE, onDelete = ForeignKey.NO_ACTION)])
data class Point (
    @ColumnInfo(index = true) val pathId : Long,
    val lat : Double,
    val lng : Double
) {
    /**
     * Left at 0 so Room assigns the key when inserting.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
