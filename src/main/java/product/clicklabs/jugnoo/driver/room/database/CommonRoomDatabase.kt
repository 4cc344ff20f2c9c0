/*
 * Builds one process-wide Room database file, db_common_room, that holds AcceptLatLng rows and
 * exposes them through CommonRoomDao. getDatabase creates the instance lazily. The first caller
 * pays the build cost, and later callers get the cached object.
 */
package product.clicklabs.jugnoo.driver.room.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import product.clicklabs.jugnoo.driver.room.dao.CommonRoomDao
import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng

@Database(
    entities = [AcceptLatLng::class],
    version = 1,
    exportSchema = false
)
abstract class CommonRoomDatabase : RoomDatabase() {

    abstract val commonRoomDao: CommonRoomDao

    companion object {

        @Volatile
        private var INSTANCE: CommonRoomDatabase? = null


        fun getDatabase(context: Context): CommonRoomDatabase? {
            // The check outside the lock skips locking once the database is built. The second
            // check inside the lock stops two threads that both saw null from building two
            // databases. @Volatile makes the stored reference visible across threads.
            if (INSTANCE == null) {
                synchronized(CommonRoomDatabase::class.java) {
                    if (INSTANCE == null) {
                        // The application context keeps the singleton from holding an Activity. If
                        // the schema version changes and no migration exists, the tables are
                        // dropped and recreated, and stored points are lost.
                        INSTANCE =
                            Room.databaseBuilder(
                                context.applicationContext,
                                CommonRoomDatabase::class.java, "db_common_room"
                            )
                                .fallbackToDestructiveMigration()
                                .addCallback(roomCallback)
                                .build()
                    }
                }
            }
            return INSTANCE
        }

        /**
         * Only delegates to the base callback, so no extra setup runs when the database is first
         * created.
         */
        private val roomCallback: Callback = object : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }
    }
}
