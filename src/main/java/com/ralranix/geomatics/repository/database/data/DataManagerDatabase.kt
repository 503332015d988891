/*
 * Keeps one open Room database in a static slot guarded by the class lock. init hashes the user id
 * into a file name; when that name differs from the open one, it closes that instance and builds
 * the new one. getInstance returns whatever is open. Call init before getInstance, and fetch the
 * instance each time instead of keeping it, because a user switch closes the old one.
 */
package com.ralranix.geomatics.repository.database.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.ralranix.geomatics.repository.database.data.dao.AuthorizationDao
import com.ralranix.geomatics.repository.database.data.dao.TaskDao
import com.ralranix.geomatics.repository.database.data.entiry.AuthorizationEntity
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.utils.MD5Utils

import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * Per-user cache of the data-management screens (cloud tasks and authorizations); one file per
 * user, reopened when init is called for another user.
 */
@Database(
    entities = [
        TaskEntity::class,
        AuthorizationEntity::class,
    ],
    version = 1, exportSchema = false
)
abstract class DataManagerDatabase : RoomDatabase() {

    /**
     * The file name this instance was opened with, so init can tell when the user changed.
     */
    var fileName = ""

    abstract fun taskDao(): TaskDao
    abstract fun authorizationDao(): AuthorizationDao

    companion object {

        private var INSTANCE: DataManagerDatabase? = null

        fun init(context: Context, userId: String) {
            val name = getFileName(userId)
            synchronized(DataManagerDatabase::class.java) {
                // equals with ignoreCase accepts a null receiver and returns false then, so the
                // first call always opens a database.
                if (INSTANCE?.fileName.equals(name, true)) return
                INSTANCE?.close()
                // fallbackToDestructiveMigration drops and rebuilds the tables when the schema
                // version changes without a migration, losing the cached rows instead of failing
                // to open.
                INSTANCE = Room.databaseBuilder(context, DataManagerDatabase::class.java, name)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { it.fileName = name }
            }
        }

        /**
         * Throws until init has run.
         */
        fun getInstance(): DataManagerDatabase =
            INSTANCE ?: throw NullPointerException("DataManagerDatabase 未初始化")

        /**
         * Lowercasing first makes ABC and abc hash to the same file name.
         */
        private fun getFileName(userId: String): String =
            try {
                "data_${MD5Utils.getMD5(userId.lowercase(Locale.getDefault()))}"
            } catch (e: NoSuchAlgorithmException) {
                // When this exception is thrown, every user shares the file data_db.
                e.printStackTrace()
                "data_db"
            }
    }
}
