/*
 * Holds one Room database per user and team pair, built by init and shared through getDatabase
 * until closeDatabase clears it. init must run before any DAO use, and calling it again with a
 * different pair swaps the shared instance for one opened on that pair's file. Room supplies the
 * abstract DAO getters, and saveContracts and deleteContracts each wrap their contract writes in a
 * single transaction. The schema version comes from the build config, and a version change without
 * a migration recreates the tables, losing stored data.
 */
package com.ralranix.geomatics.repository.database.task

import android.content.Context
import android.util.Log

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.ralranix.geomatics.repository.BuildConfig
import com.ralranix.geomatics.repository.database.converter.IntArrayConverters
import com.ralranix.geomatics.repository.database.converter.StringListConverters
import com.ralranix.geomatics.repository.database.task.dao.AddressDao
import com.ralranix.geomatics.repository.database.task.dao.BlockDao
import com.ralranix.geomatics.repository.database.task.dao.ContractDao
import com.ralranix.geomatics.repository.database.task.dao.ContractLandsDao
import com.ralranix.geomatics.repository.database.task.dao.DeviceDao
import com.ralranix.geomatics.repository.database.task.dao.LandDataDao
import com.ralranix.geomatics.repository.database.task.dao.ProfileDao
import com.ralranix.geomatics.repository.database.task.dao.RouteDao
import com.ralranix.geomatics.repository.database.task.dao.UavDao
import com.ralranix.geomatics.repository.database.task.entity.AddressEntity
import com.ralranix.geomatics.repository.database.task.entity.BlockEntity
import com.ralranix.geomatics.repository.database.task.entity.ContractEntity
import com.ralranix.geomatics.repository.database.task.entity.ContractLandEntity
import com.ralranix.geomatics.repository.database.task.entity.DeviceEntity
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity
import com.ralranix.geomatics.repository.database.task.entity.ProfileEntity
import com.ralranix.geomatics.repository.database.task.entity.RouteEntity
import com.ralranix.geomatics.repository.database.task.entity.UavEntity
import com.ralranix.geomatics.utils.LogUtils
import com.ralranix.geomatics.utils.MD5Utils

import java.security.NoSuchAlgorithmException
import java.util.Locale

@Database(
    entities = [
        ProfileEntity::class,
        BlockEntity::class,
        LandDataEntity::class,
        ContractEntity::class,
        ContractLandEntity::class,
        AddressEntity::class,
        DeviceEntity::class,
        RouteEntity::class,
        UavEntity::class,
    ],
    version = BuildConfig.DB_VERSION, exportSchema = true
)
@TypeConverters(
    IntArrayConverters::class,
    StringListConverters::class,
)
abstract class PrivateDB : RoomDatabase() {
    /**
     * Holds the file name this instance was opened with, so init can tell whether the requested
     * pair already matches.
     */
    var tableName = ""
    fun saveContracts(contracts: List<ContractEntity>?) {
        // Null or empty input returns before any transaction is opened.
        if (contracts.isNullOrEmpty()) return
        runInTransaction {
            contractDao().insert(contracts)
        }
    }

    fun deleteContracts(delete: MutableList<String>?) {
        if (delete.isNullOrEmpty()) return
        // All deletions commit together, so if one throws, none of them are kept.
        runInTransaction {
            delete.forEach {
                contractDao().deleteByGuid(it)
            }
        }
    }

    abstract fun routeDao(): RouteDao
    abstract fun uavDao(): UavDao
    abstract fun deviceDao(): DeviceDao
    abstract fun addressDao(): AddressDao
    abstract fun contractDao(): ContractDao
    abstract fun landDataDao(): LandDataDao
    abstract fun blockDao(): BlockDao
    abstract fun profileDao(): ProfileDao
    abstract fun contractLandsDao(): ContractLandsDao

    companion object {

        private var INSTANCE: PrivateDB? = null

        fun init(context: Context, userId: String, teamId: String) {
            // The unlocked check skips locking once an instance exists, and the second check
            // inside the lock stops two threads from both building one.
            if (INSTANCE == null) {
                LogUtils.d("创建数据库: $userId")
                synchronized(PrivateDB::class.java) {
                    if (INSTANCE == null) {
                        create(context, userId, teamId)
                    }
                }
            } else if (INSTANCE?.tableName?.let { getFileName(userId, teamId).equals(it, true) } == false) {
                Log.d("PrivateDB", "Change db")
                create(context, userId, teamId)
            }
        }

        private fun create(context: Context, userId: String, teamId: String) {
            INSTANCE = Room.databaseBuilder(context, PrivateDB::class.java,
                getFileName(
                    userId, teamId
                ))
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()
            // Recomputes the same name that was passed to the builder, so init's later comparison
            // matches this file.
            INSTANCE?.let { it.tableName = getFileName(userId, teamId) }
        }

        fun getDatabase(): PrivateDB =
            INSTANCE ?: throw  NullPointerException("PrivateDB 未初始化")

        fun closeDatabase() {
            INSTANCE?.close()
            // Clearing INSTANCE makes getDatabase throw until init runs again.
            INSTANCE = null
        }

        // One database file per user/team pair, named by the MD5 of both ids
        private fun getFileName(
            userId: String,
            teamId: String
        ): String =
            try {
                // Both ids are lowercased with the default locale and joined with a colon, so U1
                // and T1 hash the string u1:t1, and the result is prefixed with private_.
                val md5 = "${userId.lowercase(Locale.getDefault())}:${teamId.lowercase(Locale.getDefault())}".let { MD5Utils.getMD5(it) }
                "private_$md5"
            } catch (e: NoSuchAlgorithmException) {
                // If MD5 is unavailable, every pair falls back to the single file private_db.
                e.printStackTrace()
                "private_db"
            }
    }
}
