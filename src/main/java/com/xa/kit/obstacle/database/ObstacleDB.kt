/*
 * Room database holding the obstacle table, kept as one process-wide instance per user and team.
 * init opens the database file named from an MD5 of the lower-cased "userId:teamId", and reopens
 * it when that name changes. getDataBase returns the current instance or throws before init.
 */
package com.xa.kit.obstacle.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.xa.kit.obstacle.database.dao.ObstacleDao
import com.xa.kit.obstacle.database.entity.ObstacleData
import com.ralranix.geomatics.utils.MD5Utils
import java.security.NoSuchAlgorithmException

@Database(entities = [ObstacleData::class], version = 1, exportSchema = false)
abstract class ObstacleDB : RoomDatabase() {

    abstract fun obstacle(): ObstacleDao

    /**
     * Remembers the file name this instance was built with, so init can tell when the user or team
     * has switched.
     */
    var tableName: String = ""

    companion object {

        private var instance: ObstacleDB? = null

        fun getDataBase(): ObstacleDB {
            return instance ?: throw NullPointerException("ObstacleDB未被init")
        }

        fun init(context: Context,userId:String,teamId:String) {
            if (instance == null) {
                synchronized(ObstacleDB::class.java) {
                    if (instance == null) {
                        create(context,userId,teamId)
                    }
                }
            } else if (!(instance?.tableName.equals(getFileName(userId,teamId), true))) {
                create(context,userId, teamId)
            }
        }

        private fun create(context: Context,userId: String,teamId: String) {
            instance = Room.databaseBuilder(
                context,
                ObstacleDB::class.java, getFileName(userId,teamId)
            )
                .allowMainThreadQueries()
                .build()
            instance?.tableName = getFileName(userId,teamId)
        }

        private fun getFileName(userId:String,teamId: String):String{
            // For example, userId "A" and teamId "B" hash the string "a:b"; if MD5 is unavailable,
            // every pair falls back to the one shared file "Obstacle_db".
            return try {
                "Obstacle_" + MD5Utils.getMD5("${userId.toLowerCase()}:${teamId.toLowerCase()}")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                "Obstacle_db"
            }
        }
    }
}
