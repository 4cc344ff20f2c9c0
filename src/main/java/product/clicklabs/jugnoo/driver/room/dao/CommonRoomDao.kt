/*
 * Room data access for the location points in lat_lng_table. It inserts one point, reads all
 * points of an engagement, and prunes rows either by engagement or by age.
 */
package product.clicklabs.jugnoo.driver.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng

@Dao
interface CommonRoomDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(acceptLatLng: AcceptLatLng)

    @Query("SELECT * FROM lat_lng_table WHERE engagementId = :engagementId")
    fun getLatLngsForEngagement(engagementId: Long): List<AcceptLatLng>

    /**
     * Because of the != test, this keeps the given engagement's points and removes the rows of
     * every other engagement.
     */
    @Query("DELETE FROM lat_lng_table WHERE engagementId != :engagementId")
    fun deleteByEngagement(engagementId: Long)

    /**
     * Deletes this engagement's points.
     */
    @Query("DELETE FROM lat_lng_table WHERE engagementId = :engagementId")
    fun delete(engagementId: Int)

    /**
     * Strictly older only: a row whose timeStamp equals the cutoff is kept.
     */
    @Query("DELETE FROM lat_lng_table WHERE timeStamp < :timeStamp")
    fun deleteOlderThan(timeStamp: Long)

}
