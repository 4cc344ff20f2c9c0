/*
 * Saves and looks up per-engagement accept coordinates in the shared Room database. Every query
 * runs in a GlobalScope coroutine on the IO dispatcher, and results come back through Callback on
 * the main thread. The database handle opens on first use and is kept in this singleton.
 */
package product.clicklabs.jugnoo.driver.acceptpoints

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import product.clicklabs.jugnoo.driver.MyApplication
import product.clicklabs.jugnoo.driver.room.database.CommonRoomDatabase
import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng

object AcceptLatLngCoroutine {
private var database: CommonRoomDatabase? = null
    /**
     * Opens the database on first access, then reuses the cached handle.
     */
    private val lazyDatabase: CommonRoomDatabase?
        private get() {
            if (database == null) {
                database = CommonRoomDatabase.getDatabase(MyApplication.getInstance())
            }
            return database
        }

    fun insertAcceptLatLng(acceptLatLng: AcceptLatLng, callback: Callback?) {
        GlobalScope.launch(Dispatchers.IO) {
            lazyDatabase!!.commonRoomDao.insert(acceptLatLng)
            // Runs only after the insert returns, so the callback sees a stored row.
            launch(Dispatchers.Main) {
                callback?.onResult(acceptLatLng)
            }
        }
    }







    /**
     * If rows already exist for the engagement, returns the first one and ignores the argument;
     * otherwise inserts the argument and returns it.
     */
    fun getAcceptLatLng(engagementId: Int, acceptLatLng: AcceptLatLng, callback: Callback?) {
        GlobalScope.launch(Dispatchers.IO) {
            val acceptLatLngs: List<AcceptLatLng?>? = lazyDatabase!!.commonRoomDao.getLatLngsForEngagement(engagementId.toLong())
            // A null list and an empty list both lead to the insert.
            if (acceptLatLngs != null && acceptLatLngs.size > 0) {
                launch(Dispatchers.Main) {
                    callback?.onResult(acceptLatLngs[0])
                }
            } else {
                lazyDatabase!!.commonRoomDao.insert(acceptLatLng)
                launch(Dispatchers.Main) {
                    callback?.onResult(acceptLatLng)
                }
            }
        }
    }

    fun deleteAcceptLatLng(engagementId: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            lazyDatabase!!.commonRoomDao.delete(engagementId)
            // Also prunes rows older than one day: the cutoff is now minus 86,400,000 ms.
            lazyDatabase!!.commonRoomDao.deleteOlderThan(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
        }
    }

    interface Callback {
        fun onResult(acceptLatLng: AcceptLatLng?)
    }
}
