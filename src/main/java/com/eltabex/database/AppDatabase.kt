/*
 * Abstract Room database base class, with an empty companion object.
 */
package com.eltabex.database

import androidx.room.RoomDatabase

abstract class AppDatabase: RoomDatabase() {

    companion object{
    }

}
