/*
 * Room DAO implementation reading and writing ObstacleData rows in the `obstacle` table through
 * the RoomDatabase passed to the constructor. Writes go through prebuilt adapters or shared
 * statements, each wrapped in its own transaction that commits only if the statement completes.
 * Reads acquire a RoomSQLiteQuery, walk a cursor into a list, and release both in finally. Every
 * method first calls assertNotSuspendingTransaction, so none may run inside a suspending
 * transaction.
 */
package com.xa.kit.obstacle.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xa.kit.obstacle.database.entity.ObstacleData;

import java.util.ArrayList;
import java.util.List;

public final class ObstacleDao_Impl implements ObstacleDao {
    /**
     * All adapters and shared statements are built on this database, and every transaction here
     * begins and ends on it.
     */
    private final RoomDatabase __db;
    /**
     * Uses INSERT OR REPLACE, so inserting an ObstacleData whose id already exists overwrites that
     * row instead of failing.
     */
    private final EntityInsertionAdapter<ObstacleData> __insertionAdapterOfObstacleData;
    private final EntityDeletionOrUpdateAdapter<ObstacleData> __deletionAdapterOfObstacleData;
    /**
     * Each shared statement reuses one compiled statement; every acquire must be paired with a
     * release, as the finally blocks below do.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeletleObstaclesByGuid;

    public ObstacleDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfObstacleData = new EntityInsertionAdapter<ObstacleData>(database) {
            // Positions are 1-based and follow the column order in createQuery; a null string
            // field is bound as SQL NULL.
            public void bind(SupportSQLiteStatement statement, ObstacleData data) {
                if (data.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, data.getId());
                }

                if (data.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, data.getName());
                }

                // The int type is widened to long for binding; latitude and longitude are bound as
                // doubles.
                statement.bindLong(3, (long)data.getType());
                statement.bindDouble(4, data.getCenter_lat());
                statement.bindDouble(5, data.getCenter_lng());
                if (data.getSource_id() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, data.getSource_id());
                }

                if (data.getContent() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, data.getContent());
                }

            }

            public String createQuery() {
                return "INSERT OR REPLACE INTO `obstacle` (`id`,`name`,`type`,`center_lat`,`center_lng`,`source_id`,`content`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfObstacleData = new EntityDeletionOrUpdateAdapter<ObstacleData>(database) {
            public void bind(SupportSQLiteStatement statement, ObstacleData data) {
                // Only id is bound, so deletion matches on the primary key and ignores every other
                // field of the object.
                if (data.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, data.getId());
                }

            }

            public String createQuery() {
                return "DELETE FROM `obstacle` WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM obstacle";
            }
        };
        // Removes every row whose source_id equals the value bound at position 1.
        this.__preparedStmtOfDeletleObstaclesByGuid = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM obstacle WHERE source_id = ?";
            }
        };
    }

    /**
     * If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
     * insert back.
     */
    public void insert(ObstacleData data) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfObstacleData.insert(data);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * All rows go in one transaction, so one failing row rolls back the whole list; an empty list
     * commits nothing.
     */
    public void insert(List<ObstacleData> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfObstacleData.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Deletes the row whose id equals data's id; if no row has that id, nothing changes.
     */
    public void delete(ObstacleData data) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfObstacleData.handle(data);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it is returned even when the delete throws.
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(statement);
        }

    }

    public void deletleObstaclesByGuid(String guid) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeletleObstaclesByGuid.acquire();
        // A null guid binds NULL, and `source_id = NULL` is never true in SQL, so a null guid
        // deletes no rows.
        if (guid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, guid);
        }

        this.__db.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeletleObstaclesByGuid.release(statement);
        }

    }

    /**
     * The query has no bind arguments and returns every row; an empty table yields an empty list.
     */
    public List<ObstacleData> queryAll() {
        String sql = "SELECT * FROM obstacle";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);

        try {
            // Column indexes are resolved once by name so the loop reads by position; a missing
            // column throws instead of returning -1.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int centerLatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
            int centerLngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
            int sourceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source_id");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            // The cursor's row count is used only as the initial capacity of the list.
            ArrayList<ObstacleData> list = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                int type = cursor.getInt(typeIndex);
                double centerLat = cursor.getDouble(centerLatIndex);
                double centerLng = cursor.getDouble(centerLngIndex);
                String sourceId = cursor.getString(sourceIdIndex);
                String content = cursor.getString(contentIndex);
                ObstacleData data = new ObstacleData(id, name, type, centerLat, centerLng, sourceId, content);
                list.add(data);
            }

            ArrayList<ObstacleData> result = list;
            return result;
        } finally {
            // Closing the cursor and releasing the query in finally returns both even if reading a
            // row throws.
            cursor.close();
            query.release();
        }
    }

    /**
     * Bounds are inclusive: minLat 30, maxLat 31, minLng 120, maxLng 121 returns a row at (31.0,
     * 120.0) but not one at (31.2, 120.5). If a minimum exceeds its maximum, such as minLng 179
     * and maxLng -179, no row matches.
     */
    public List<ObstacleData> queryByRegion(double minLat, double maxLat, double minLng, double maxLng) {
        String sql = "SELECT * FROM obstacle WHERE center_lat >= ? AND center_lat <= ? AND center_lng >= ? AND center_lng <= ?";
        // Four bind slots; positions 1 to 4 follow the placeholder order in sql, so the argument
        // order matters.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 4);
        query.bindDouble(1, minLat);
        query.bindDouble(2, maxLat);
        query.bindDouble(3, minLng);
        query.bindDouble(4, maxLng);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);

        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int centerLatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
            int centerLngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
            int sourceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source_id");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            ArrayList<ObstacleData> list = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                int type = cursor.getInt(typeIndex);
                double centerLat = cursor.getDouble(centerLatIndex);
                double centerLng = cursor.getDouble(centerLngIndex);
                String sourceId = cursor.getString(sourceIdIndex);
                String content = cursor.getString(contentIndex);
                ObstacleData data = new ObstacleData(id, name, type, centerLat, centerLng, sourceId, content);
                list.add(data);
            }

            ArrayList<ObstacleData> result = list;
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
