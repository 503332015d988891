/*
 * Opens one SQLite file that holds the no-fly area table and the whitelist table, and hands out
 * one DAO per table. open() creates the parent folder, opens the file through SQLiteOpenHelper and
 * then builds both DAOs on the same connection. The DAO getters only work after open() succeeds
 * and before close(). A change of DB_VERSION drops and rebuilds both tables, so stored rows do not
 * survive it.
 */
package com.ralranix.nofly.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.ralranix.nofly.NoFlyException
import com.ralranix.nofly.R
import java.io.File
import java.io.IOException

/**
 * 禁飞区数据库
 * 两张表
 */
internal class NoFlyDatabase(val filePath: String) {
    /**
     * Shared by both DAOs. It is null before open() succeeds and after close().
     */
    private var _database: SQLiteDatabase? = null
    /**
     * 数据库是否已经打开
     */
    val isOpened: Boolean get() =
        _database?.run {
             // A never-opened or closed instance gives false, as does one whose DAOs were not
             // built.
             isOpen && _areaDao != null && _whiteDao != null
        } ?: false

    /**
     * Set only by open() and cleared by close(), so areaDao throws outside that window.
     */
    private var _areaDao : AreaDao? = null
    /**
     * 操作area表的dao
     */
    val areaDao: AreaDao
        get() = _areaDao ?: throw RuntimeException("please open database first")

    private var _whiteDao : WhitelistDao? = null
    val whitelistDao: WhitelistDao
        get() = _whiteDao ?: throw RuntimeException("please open database first")

    /**
     * Errors inside the try block are rethrown as NoFlyException 10003, and a folder that cannot
     * be made gives 10002.
     */
    @Throws(IOException::class)
    fun open(context: Context) {
        var path = filePath
        val dir = File(path).parentFile
        if ((!dir.exists()) && (!dir.mkdirs())) {
            throw NoFlyException(10002,context.getString(R.string.nofly_error_10002))
        }
        try {
            // Reading writableDatabase runs onCreate for a new file, or onUpgrade/onDowngrade when
            // the stored version differs from DB_VERSION.
            val helper = OpenHelper(context, path, DB_VERSION)
            this._database = helper.writableDatabase
            if (this._database == null) {
                throw IOException("get database fail")
            }

            _areaDao = AreaDao(_database!!)
            _whiteDao = WhitelistDao(_database!!)
        } catch (e: SQLiteException) {
            throw NoFlyException(10003,context.getString(R.string.nofly_error_10003))
        } catch (e: IOException) {
            throw NoFlyException(10003,context.getString(R.string.nofly_error_10003))
        }
    }

    /**
     * Calling it twice, or before open(), only resets the fields to null again.
     */
    fun close() {
        if (_database != null) {
            _database!!.close()
            _database = null
        }
        _areaDao = null
        _whiteDao = null
    }

    /**
     * 数据库升级
     * 直接删除表，重建
     */
    private inner class OpenHelper internal constructor(context: Context, dbFileName: String, version: Int) : SQLiteOpenHelper(context, dbFileName, null, version) {
        override fun onCreate(database: SQLiteDatabase) {
            AreaDao.createTable(database)
            WhitelistDao.createTable(database)
        }

        /**
         * Any version change wipes both tables. For example, a file stored at version 4 opened
         * with version 5 comes back with empty area and whitelist tables.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            AreaDao.dropTable(db)
            AreaDao.createTable(db)
            WhitelistDao.dropTable(db)
            WhitelistDao.createTable(db)
        }

        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            AreaDao.dropTable(db)
            AreaDao.createTable(db)
            WhitelistDao.dropTable(db)
            WhitelistDao.createTable(db)
        }
    }

    /**
     * Raising or lowering DB_VERSION makes the next open() rebuild both tables through OpenHelper.
     */
    companion object {
        /**
         * 数据库version
         */
        private var DB_VERSION = 5
    }
}
