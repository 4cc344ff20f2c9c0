package product.clicklabs.jugnoo.driver.directions.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import product.clicklabs.jugnoo.driver.directions.room.model.Path
import product.clicklabs.jugnoo.driver.directions.room.model.Point

@Dao
interface DirectionsPathDao {

    // ─── INSERTS ───
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPath(path: Path)

    /**
     * REPLACE overwrites any point that has the same primary key, so re-inserting a path's points
     * does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPoints(points: List<Point>)

    // ─── NEAREST PATH ───
    @Query("""
        SELECT * FROM tb_path
        WHERE engagementId = :engagementId
          AND (
            ABS(pLat - :pLat) < 0.0001
            AND ABS(pLng - :pLng) < 0.0001
            AND ABS(dLat - :dLat) < 0.0001
            AND ABS(dLng - :dLng) < 0.0001
          )
        ORDER BY ABS(timeStamp - :timeStamp) ASC
        LIMIT 1
    """)
    /**
     * Matches only paths whose pickup and destination are each within 0.0001 degrees on both axes,
     * about 11 m in latitude. Of those, it returns at most the one whose timestamp is closest to
     * timeStamp.
     */
    fun findPathsNear(
        engagementId: Long,
        pLat: Double,
        pLng: Double,
        dLat: Double,
        dLng: Double,
        timeStamp: Long
    ): List<Path>

    // ─── GET POINTS for a path ───
    @Query("SELECT * FROM tb_point WHERE pathId = :pathId ORDER BY id ASC")
    fun findPoints(pathId: Long): List<Point>

    // ─── DELETE the points of a path ───
    @Query("DELETE FROM tb_point WHERE pathId = :pathId")
    fun deletePath(pathId: Long)

    // ─── DELETE ALL PATHS FOR ENGAGEMENT ───
    @Query("DELETE FROM tb_path WHERE engagementId = :engagementId")
    fun deleteByEngagement(engagementId: Long)

    // ─── DELETE OLD PATHS ───
    @Query("DELETE FROM tb_path WHERE timeStamp < :timeStamp")
    fun deleteAllBefore(timeStamp: Long)

    // ─── Get ALL paths for an engagement ───
    @Query(
        """
        SELECT * FROM tb_path
        WHERE engagementId = :engagementId
        """
    )
    fun findPathsByEngagement(engagementId: Long): List<Path>

    // ─── Delete all paths for an engagement ───
    @Query(
        """
        DELETE FROM tb_path
        WHERE engagementId = :engagementId
        """
    )
    fun deletePathsByEngagement(engagementId: Long)

    // ─── WRAPPER: Delete engagement WITH points ───
    @Transaction
    fun deleteEngagementCascade(engagementId: Long) {
        // Delete points first
        findPathsByEngagement(engagementId)?.forEach { path ->
            deletePath(path.id)
        }
        // Points are removed before their paths. The whole method is one transaction, so a failure
        // leaves neither half applied.
        deletePathsByEngagement(engagementId)
    }


    // ─── Get old paths ───
    @Query(
        """
        SELECT * FROM tb_path
        WHERE timeStamp < :timeStamp
        """
    )
    fun findPathsBefore(timeStamp: Long): List<Path>

    // ─── Delete all paths before timestamp ───
    @Query(
        """
        DELETE FROM tb_path
        WHERE timeStamp < :timeStamp
        """
    )
    fun deletePathsBefore(timeStamp: Long)

    // ─── WRAPPER: Cleanup WITH points deletion ───
    @Transaction
    fun deleteBeforeCascade(timeStamp: Long) {
        // The lookup and the delete use the same cutoff inside one transaction. This keeps the
        // points removed matched to the paths removed.
        findPathsBefore(timeStamp)?.forEach { path ->
            deletePath(path.id)
        }
        deletePathsBefore(timeStamp)
    }
}
