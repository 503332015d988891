/*
 * Stores no-fly areas in the SQLite area table, one row per area keyed by id, and reads them back
 * as NoFlyArea objects. Every read goes through the private query, which turns each cursor row
 * into an area with createArea. The radius query first narrows rows with a latitude/longitude box
 * in SQL, then keeps only the rows within the great-circle distance. Writes replace rows by id,
 * and the list form wraps all of them in one transaction. createTable must have run on the
 * database before any other call.
 */
package com.ralranix.nofly.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralranix.nofly.model.NoFlyArea
import kotlin.math.cos

/**
 * 禁飞区表Dao类
 * Polygon vertices are kept as JSON text in one column.
 */
internal class AreaDao(private val mDatabase: SQLiteDatabase) {

    fun queryById(id: Long): List<NoFlyArea> {
        return query("$COLUMN_ID=?", arrayOf(id.toString()), null)
    }

    /**
     * Any one area, or null for an empty table; all rows carry the same version after an install
     * or download.
     */
    fun single(): NoFlyArea? {
        return query(null, null, "1").firstOrNull()
    }

    /**
     * Areas whose centre lies within [radius] metres of the given point. A box in degrees around
     * the point narrows the rows in SQL, then the distance on the sphere decides.
     */
    fun query(lat: Double, lng: Double, radius: Double): List<NoFlyArea> {
        // latSpan is the radius in degrees of latitude. A degree of longitude shrinks by cos(lat),
        // so at latitude 60 the longitude span is twice latSpan.
        val latSpan = radius / METERS_PER_DEGREE
        val cosLat = cos(Math.toRadians(lat))
        // Near the poles the longitude span covers every longitude.
        val lngSpan = if (cosLat > 1e-6) minOf(radius / (METERS_PER_DEGREE * cosLat), 180.0) else 180.0
        val minLng = lng - lngSpan
        val maxLng = lng + lngSpan
        val lngSelection: String
        val lngArgs: Array<String>
        // At a span of 180 degrees, or when the box reaches a pole, the circle can take in any
        // longitude, so only latitude is bounded.
        if (lngSpan >= 180.0 || lat + latSpan >= 90.0 || lat - latSpan <= -90.0) {
            lngSelection = ""
            lngArgs = arrayOf()
        } else if (minLng < -180.0) {
            lngSelection = " AND ($COLUMN_LNG>=? OR $COLUMN_LNG<=?)"
            lngArgs = arrayOf((minLng + 360.0).toString(), maxLng.toString())
        } else if (maxLng > 180.0) {
            lngSelection = " AND ($COLUMN_LNG>=? OR $COLUMN_LNG<=?)"
            lngArgs = arrayOf(minLng.toString(), (maxLng - 360.0).toString())
        } else {
            lngSelection = " AND $COLUMN_LNG>=? AND $COLUMN_LNG<=?"
            lngArgs = arrayOf(minLng.toString(), maxLng.toString())
        }
        // The latitude arguments come before lngArgs to match the order of the ? marks in the
        // selection.
        val rows = query(
            "$COLUMN_LAT>=? AND $COLUMN_LAT<=?$lngSelection",
            arrayOf((lat - latSpan).toString(), (lat + latSpan).toString()) + lngArgs,
            null
        )
        val center = LatLng(lat, lng)
        // The box is only a prefilter, and rows in its corners farther than radius are dropped
        // here. Only each area's stored centre point is measured.
        return rows.filter { SphericalUtil.computeDistanceBetween(center, LatLng(it.lat, it.lng)) <= radius }
    }

    private fun query(selection: String?, args: Array<String>?, limit: String?): List<NoFlyArea> {
        val list: MutableList<NoFlyArea> = java.util.ArrayList<NoFlyArea>()
        // A null selection and limit read every row. single passes limit "1".
        val cursor = mDatabase.query(TABLE_NAME, null, selection, args, null, null, null, limit)
        try {
            while (cursor.moveToNext()) {
                list.add(createArea(cursor))
            }
        } finally {
            // The cursor is closed in finally, so it is released even if createArea throws
            // partway.
            cursor.close()
        }
        return list
    }

    private fun createArea(cursor: Cursor): NoFlyArea {
        return NoFlyArea().apply {
            id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID))
            type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE))
            lat = cursor.getDouble(cursor.getColumnIndex(COLUMN_LAT))
            lng = cursor.getDouble(cursor.getColumnIndex(COLUMN_LNG))
            radius = cursor.getDouble(cursor.getColumnIndex(COLUMN_RADIUS))
            version = cursor.getLong(cursor.getColumnIndex(COLUMN_VERSION))
            val pointsIndex = cursor.getColumnIndex(COLUMN_POINTS)
            // A NULL points column comes back as null, which matches insertOrReplace writing NULL
            // when an area has no vertices.
            points = if (cursor.isNull(pointsIndex)) null else gson.fromJson<List<LatLng>>(cursor.getString(pointsIndex), pointsType)
        }
    }

    fun deleteAll(): Boolean {
        mDatabase.delete(TABLE_NAME, null, null)
        return true
    }

    /**
     * All areas in one transaction: any failed row rolls the whole list back.
     */
    fun insertOrReplace(areas: List<NoFlyArea>): Boolean {
        mDatabase.beginTransaction()
        try {
            for (area in areas) {
                // A failed row throws, which skips setTransactionSuccessful so that endTransaction
                // rolls back every row. The exception then reaches the caller, so this method
                // returns true or throws.
                if (!insertOrReplace(area)) {
                    throw RuntimeException("insert area(id=" + area.id + ") fail")
                }
            }
            mDatabase.setTransactionSuccessful()
        } finally {
            mDatabase.endTransaction()
        }
        return true
    }

    /**
     * Replaces the row with the same id.
     */
    fun insertOrReplace(area: NoFlyArea?): Boolean {
        // Null gives false here, which in the list form aborts the whole transaction.
        if (area == null) {
            return false
        }
        val values = ContentValues()
        values.put(COLUMN_ID, area.id)
        values.put(COLUMN_TYPE, area.type)
        values.put(COLUMN_LAT, area.lat)
        values.put(COLUMN_LNG, area.lng)
        values.put(COLUMN_RADIUS, area.radius)
        val points = area.points
        if (points == null) {
            values.putNull(COLUMN_POINTS)
        } else {
            values.put(COLUMN_POINTS, gson.toJson(points))
        }
        values.put(COLUMN_VERSION, area.version)
        // replace returns -1 on error and otherwise the row id. A row with the same id (the
        // primary key) is overwritten.
        return mDatabase.replace(TABLE_NAME, null, values) > -1
    }

    fun count(): Int {
        val cursor = mDatabase.rawQuery("SELECT count(*) FROM " + TABLE_NAME, null)
        try {
            // SELECT count(*) yields exactly one row, even on an empty table, so moveToFirst
            // always lands on it.
            cursor.moveToFirst()
            return cursor.getInt(0)
        } finally {
            cursor.close()
        }
    }

    companion object {
        /**
         * The table and column names are used both in the DDL below and in every query, so they
         * must stay in step with each other.
         */
        private var TABLE_NAME = "area"

        private var COLUMN_ID = "id"
        private var COLUMN_TYPE = "type"
        private var COLUMN_LAT = "lat"
        private var COLUMN_LNG = "lng"
        private var COLUMN_RADIUS = "radius"
        private var COLUMN_POINTS = "points"
        private var COLUMN_VERSION = "version"

        /** Length of one degree of latitude on the mean earth sphere, in metres */
        private val METERS_PER_DEGREE = SphericalUtil.EARTH_RADIUS * Math.PI / 180.0

        private val gson = Gson()
        /**
         * The anonymous TypeToken keeps the generic List<LatLng> type, so Gson builds LatLng
         * elements when reading the points JSON.
         */
        private val pointsType = object : TypeToken<List<LatLng>>() {}.type

        /**创建area表*/
        fun createTable(database: SQLiteDatabase) {
            // points is the only nullable column. id as INTEGER PRIMARY KEY is what lets replace
            // overwrite an area with the same id.
            val sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    COLUMN_TYPE + " INTEGER NOT NULL, " +
                    COLUMN_LAT + " REAL NOT NULL, " +
                    COLUMN_LNG + " REAL NOT NULL, " +
                    COLUMN_RADIUS + " REAL NOT NULL, " +
                    COLUMN_POINTS + " TEXT, " +
                    COLUMN_VERSION + " INTEGER NOT NULL)"
            database.execSQL(sql)
        }

        /**删除area表*/
        fun dropTable(db: SQLiteDatabase) {
            val sql = "DROP TABLE IF EXISTS " + TABLE_NAME
            db.execSQL(sql)
        }
    }
}
