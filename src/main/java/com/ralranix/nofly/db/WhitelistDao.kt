/*
 * Reads and writes rows of the white table, where each row links an area id to a user guid for a
 * span from start_date to end_date. Callers can look up a user's entries in force at a given time,
 * or all of that user's entries, and can delete rows or save them one at a time or as a batch.
 * insertOrReplace first removes any identical row, so saving the same entry again keeps a single
 * row. The companion builds and drops the table for NoFlyDatabase's helper.
 */
package com.ralranix.nofly.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.ralranix.nofly.model.NoFlyWhite

/**
 * 白名单表Dao类
 */
internal class WhitelistDao(private val mDatabase: SQLiteDatabase) {
    /**
     * Both ends of the span are inclusive. For example, a row with start 100 and end 200 matches
     * now = 100 and now = 200 but not now = 201. A null or empty key returns an empty list without
     * running a query.
     */
    fun query(key: String?, now: Long): List<NoFlyWhite> {
        var list: MutableList<NoFlyWhite> = java.util.ArrayList<NoFlyWhite>()
        if (key == null) {
            return list
        }
        if (key.isEmpty()) {
            return list
        }
        val cursor = mDatabase.query(TABLE_NAME, null,
                "user_guid=? AND start_date<=? AND end_date>=?",
                arrayOf(key, now.toString(), now.toString()), null, null, null)
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                val area = createWhite(cursor)
                list.add(area)
            }
        } finally {
            cursor.close()
        }
        return list
    }

    /**
     * Returns every row for the user whatever its dates, so expired entries are included.
     */
    fun query(userGuid: String?): List<NoFlyWhite> {
        var list: MutableList<NoFlyWhite> = java.util.ArrayList<NoFlyWhite>()
        if (userGuid == null) {
            return list
        }
        if (userGuid.isEmpty()) {
            return list
        }
        val cursor = mDatabase.query(TABLE_NAME, null, "user_guid=?", arrayOf(userGuid), null, null, null)
        try {
            while (cursor.moveToNext()) {
                val area = createWhite(cursor)
                list.add(area)
            }
        } finally {
            cursor.close()
        }
        return list
    }

    /**
     * Columns are read by name, so the order of columns in the table does not matter here.
     */
    private fun createWhite(cursor: Cursor): NoFlyWhite {
        return NoFlyWhite()
                .apply {
                    areaId=getLong(cursor,  COLUMN_AREA_ID)
                    userGuid=getString(cursor, COLUMN_USER_GUID)
                    startDate=getLong(cursor, COLUMN_START_DATE)
                    endDate= getLong(cursor, COLUMN_END_DATE)
                }
    }

    /**
     * Returns true whether or not any row matched.
     */
    fun delete(userGuid: String): Boolean {
        mDatabase.delete(TABLE_NAME, "user_guid=?", arrayOf(userGuid))
        return true
    }

    fun deleteAll(): Boolean {
        mDatabase.delete(TABLE_NAME, null, null)
        return true
    }

    /**
     * All saves share one transaction. If any save returns false, for example for a null element,
     * the RuntimeException skips setTransactionSuccessful, so endTransaction rolls back every row
     * of the batch and the exception reaches the caller. An empty list commits nothing and returns
     * true.
     */
    fun insertOrReplace(whites: List<NoFlyWhite>): Boolean {
        val database = mDatabase
        database.beginTransaction()
        try {
            for (white in whites) {
                var id = white.areaId
                if (!insertOrReplace(white)) {
                    throw RuntimeException("insert white(id=" + id + ") fail")
                }
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return true
    }

    fun insertOrReplace(white: NoFlyWhite?): Boolean {
        if (white == null) {
            return false
        }
        val values = ContentValues()
        values.put(COLUMN_AREA_ID, white.areaId)
        values.put(COLUMN_USER_GUID, white.userGuid)
        values.put(COLUMN_START_DATE, white.startDate)
        values.put(COLUMN_END_DATE, white.endDate)
        // No id is put, so AUTOINCREMENT assigns a new one. Any existing row with the same
        // values is removed first, so repeated saves of the same entry keep a single row.
        mDatabase.delete(TABLE_NAME, "area_id=? AND user_guid=? AND start_date=? AND end_date=?",
                arrayOf(white.areaId.toString(), white.userGuid, white.startDate.toString(), white.endDate.toString()))
        // replace returns the new row id, or -1 on failure. With no id in the values, no
        // primary-key conflict can occur, so it acts as an insert.
        val row = mDatabase.replace(TABLE_NAME, null, values)
        return if (row > -1) true else false
    }

    private fun getLong(cursor: Cursor, columnName: String): Long {
        val index = cursor.getColumnIndex(columnName)
        return cursor.getLong(index)
    }

    private fun getDouble(cursor: Cursor, columnName: String): Double {
        val index = cursor.getColumnIndex(columnName)
        return cursor.getDouble(index)
    }

    private fun getString(cursor: Cursor, columnName: String): String {
        val index = cursor.getColumnIndex(columnName)
        return cursor.getString(index)
    }

    protected fun getInt(cursor: Cursor, columnName: String): Int {
        val index = cursor.getColumnIndex(columnName)
        return cursor.getInt(index)
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst finds it. The result covers all
     * users.
     */
    fun count(): Int {
        val cursor = mDatabase.rawQuery("SELECT count(*) FROM " + TABLE_NAME, null)
        try {
            cursor.moveToFirst()
            return cursor.getInt(0)
        } finally {
            cursor.close()
        }
    }

    /**
     * These names are used for the schema, the query filters and the ContentValues keys, so a
     * rename must match in all three.
     */
    companion object {
        private var TABLE_NAME = "white"

        private var COLUMN_ID = "id"
        private var COLUMN_AREA_ID = "area_id"
        private var COLUMN_USER_GUID = "user_guid"
        private var COLUMN_START_DATE = "start_date"
        private var COLUMN_END_DATE = "end_date"

        private val gson = Gson()

        /**创建white表*/
        fun createTable(database: SQLiteDatabase) {
            // The only unique key is the generated id, so duplicate rows are kept out only by the
            // delete in insertOrReplace.
            val sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_AREA_ID + " INTEGER NOT NULL, " +
                    COLUMN_USER_GUID + " TEXT NOT NULL, " +
                    COLUMN_START_DATE + " INTEGER NOT NULL, " +
                    COLUMN_END_DATE + " INTEGER NOT NULL)"
            database.execSQL(sql)
        }

        /**删除white表*/
        fun dropTable(db: SQLiteDatabase) {
            val sql = "DROP TABLE IF EXISTS " + TABLE_NAME
            db.execSQL(sql)
        }
    }
}
