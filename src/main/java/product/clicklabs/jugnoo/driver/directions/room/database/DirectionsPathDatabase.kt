/*
 * Defines the Room database that stores Path and Point rows and hands out their DAO. getDatabase
 * builds one shared instance on first use and returns it afterwards. Because of the
 * destructive-migration fallback, a migration problem drops the stored data instead of failing.
 */
package product.clicklabs.jugnoo.driver.directions.room.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import product.clicklabs.jugnoo.driver.directions.room.dao.DirectionsPathDao
import product.clicklabs.jugnoo.driver.directions.room.model.Path
import product.clicklabs.jugnoo.driver.directions.room.model.Point

@Database(entities = [Path::class, Point::class], version = 1, exportSchema = false)
abstract class DirectionsPathDatabase : RoomDatabase() {

    abstract fun getDirectionsPathDao(): DirectionsPathDao

    companion object {

        /**
         * Volatile makes an instance assigned inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var INSTANCE: DirectionsPathDatabase? = null

        /**
         * Callback triggered when DB opens.
         */
        private val roomCallback = object : Callback() {
            // This only calls super, so opening the database does no extra work.
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
            }
        }

        /**
         * Thread-safe singleton instance.
         */
        fun getDatabase(context: Context): DirectionsPathDatabase? {
            if (INSTANCE == null) {
                synchronized(DirectionsPathDatabase::class.java) {
                    // The second check stops two threads that both saw null from each building a
                    // database.
                    if (INSTANCE == null) {
                        // The application context is used so that the long-lived singleton holds
                        // no Activity.
                        INSTANCE = Room.databaseBuilder(
                            context.applicationContext,
                            DirectionsPathDatabase::class.java,
                            "db_directions_path"
                        )
                            .fallbackToDestructiveMigration()
                            .addCallback(roomCallback)
                            .build()
                    }
                }
            }
            return INSTANCE
        }
    }
}
