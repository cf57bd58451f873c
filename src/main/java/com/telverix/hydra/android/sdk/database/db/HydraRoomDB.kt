package com.telverix.hydra.android.sdk.database.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.storage.ClientSecretDao
import app.storage.UserEventDao

/**
 * The SDK's Room database. HydraRoomDB_Impl holds the schema; Room finds it by the _Impl suffix.
 */
abstract class HydraRoomDB : RoomDatabase() {

    abstract fun getEventDao(): UserEventDao

    abstract fun getProfileDao(): ClientSecretDao

    companion object {
        @Volatile
        private var instance: HydraRoomDB? = null

        /**
         * One database per process, built on the application context.
         */
        fun getInstance(context: Context): HydraRoomDB =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, HydraRoomDB::class.java, "hydra_db")
                    .build().also { instance = it }
            }
    }
}
