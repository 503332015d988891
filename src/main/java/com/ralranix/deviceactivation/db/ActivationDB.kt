/*
 * Keeps one Room database for each user in a companion-held singleton holding the area and invoice
 * tables. init must run before getDatabase, which throws if no instance exists. Calling init with
 * a different user id builds a new database whose file name is "activation_" plus the MD5 of the
 * lowercased id. closeDatabase closes and clears the instance, so the next init creates a new one.
 */
package com.ralranix.deviceactivation.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.db.dao.AreaDao
import com.ralranix.deviceactivation.db.dao.InvoiceDao
import com.ralranix.deviceactivation.entity.AreaBean
import com.ralranix.deviceactivation.network.bean.InvoiceBean
import com.ralranix.deviceactivation.util.MD5Utils

import java.security.NoSuchAlgorithmException

@Database(
    entities = [AreaBean::class, InvoiceBean::class],
    version = 1,
    exportSchema = false
)
abstract class ActivationDB : RoomDatabase() {
    abstract val areaDao: AreaDao
    abstract val invoiceBeanDao: InvoiceDao

    /**
     * Records the file name this instance was built with, so init can compare it with the name
     * derived from a new user id and decide whether to switch.
     */
    var dbName:String = ""
    companion object {
        private var INSTANCE: ActivationDB? = null

        fun init(context: Context, userId: String) {
            if (INSTANCE == null) {
                LogUtils.d("创建数据库: $userId")
                synchronized(ActivationDB::class.java) {
                    if (INSTANCE == null) {
                        createDatabase(context, userId)
                    }
                }
            } else {
                // The comparison ignores case, and the id is lowercased before hashing, so "ABC"
                // and "abc" give the same file name and no rebuild happens.
                if(INSTANCE?.dbName?.equals(getFileName(userId),true) == false){
                    LogUtils.d("Change db")
                    createDatabase(context, userId)
                }
            }
        }

        private fun createDatabase(context: Context, userId: String) {
            INSTANCE = Room.databaseBuilder(
                context,
                ActivationDB::class.java,
                getFileName(userId)
            )
                .allowMainThreadQueries() //允许主线程查询
                .fallbackToDestructiveMigration()//是数据库重新创建而不是增加表
                .build()
            // Set after build so dbName always matches the file name passed to Room.
            INSTANCE?.dbName = getFileName(userId)
        }



        fun getDatabase(): ActivationDB {
            return INSTANCE ?: throw NullPointerException("ActivationDB 未初始化")
        }

        fun closeDatabase() {
            INSTANCE?.close()
            INSTANCE = null
        }


        private fun getFileName(userId: String): String {
            return try {
                "activation_" + MD5Utils.getMD5(userId.toLowerCase())
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                "activation_db"
            }
        }
    }

}
