/*
 * Room database implementation backing a single `obstacle` table. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and validates that table and forwards lifecycle
 * events to any registered callbacks. onOpen stores the open database and starts invalidation
 * tracking before those callbacks run. createInvalidationTracker watches only `obstacle`,
 * clearAllTables empties it, and obstacle() lazily builds one ObstacleDao_Impl that every caller
 * shares.
 */
package com.xa.kit.obstacle.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.xa.kit.obstacle.database.dao.ObstacleDao;
import com.xa.kit.obstacle.database.dao.ObstacleDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ObstacleDB_Impl extends ObstacleDB {
    /**
     * Volatile so the unsynchronized null check in obstacle() sees a DAO fully built inside the
     * synchronized block.
     */
    private volatile ObstacleDao _obstacleDao;

    public ObstacleDB_Impl() {
    }

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 1 is the schema version; the first hash after the delegate must equal the one
        // createAllTables writes into room_master_table, or Room treats the stored schema as
        // different.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase database) {
                // Column names, types and NOT NULL flags here must stay in step with
                // onValidateSchema below, or validation fails when the database opens.
                database.execSQL("CREATE TABLE IF NOT EXISTS `obstacle` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `center_lat` REAL NOT NULL, `center_lng` REAL NOT NULL, `source_id` TEXT NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same identity hash given to RoomOpenHelper, so a freshly created file
                // is recognized as matching this schema.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '689b9dbe482bff55ddb8345e65fb4803')");
            }

            public void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `obstacle`");
                // mCallbacks is null when no callbacks were registered, so every forwarding loop
                // checks it first.
                if (ObstacleDB_Impl.this.mCallbacks != null) {
                    int size = ObstacleDB_Impl.this.mCallbacks.size();

                    for(int i = 0; i < size; ++i) {
                        ((androidx.room.RoomDatabase.Callback)ObstacleDB_Impl.this.mCallbacks.get(i)).onDestructiveMigration(database);
                    }
                }

            }

            // Nothing is created here; table creation already happened in createAllTables, and
            // this only notifies callbacks.
            protected void onCreate(SupportSQLiteDatabase database) {
                if (ObstacleDB_Impl.this.mCallbacks != null) {
                    int size = ObstacleDB_Impl.this.mCallbacks.size();

                    for(int i = 0; i < size; ++i) {
                        ((androidx.room.RoomDatabase.Callback)ObstacleDB_Impl.this.mCallbacks.get(i)).onCreate(database);
                    }
                }

            }

            public void onOpen(SupportSQLiteDatabase database) {
                // The database reference and invalidation tracking are set up before callbacks are
                // notified, so callbacks run against an initialized instance.
                ObstacleDB_Impl.this.mDatabase = database;
                ObstacleDB_Impl.this.internalInitInvalidationTracker(database);
                if (ObstacleDB_Impl.this.mCallbacks != null) {
                    int size = ObstacleDB_Impl.this.mCallbacks.size();

                    for(int i = 0; i < size; ++i) {
                        ((androidx.room.RoomDatabase.Callback)ObstacleDB_Impl.this.mCallbacks.get(i)).onOpen(database);
                    }
                }

            }

            public void onPreMigrate(SupportSQLiteDatabase database) {
                // Removes full-text-search sync triggers ahead of a migration; onPostMigrate does
                // nothing afterwards.
                DBUtil.dropFtsSyncTriggers(database);
            }

            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            // Builds the expected table description and compares it with what SQLite reports; for
            // example, if `content` were nullable in the file, equals fails and the message prints
            // both descriptions.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(7);
                // The fourth argument is the primary-key position: 1 for id, 0 for every other
                // column.
                columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, (String)null, 1));
                columns.put("name", new TableInfo.Column("name", "TEXT", true, 0, (String)null, 1));
                columns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, (String)null, 1));
                columns.put("center_lat", new TableInfo.Column("center_lat", "REAL", true, 0, (String)null, 1));
                columns.put("center_lng", new TableInfo.Column("center_lng", "REAL", true, 0, (String)null, 1));
                columns.put("source_id", new TableInfo.Column("source_id", "TEXT", true, 0, (String)null, 1));
                columns.put("content", new TableInfo.Column("content", "TEXT", true, 0, (String)null, 1));
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> indices = new HashSet<>(0);
                TableInfo expected = new TableInfo("obstacle", columns, foreignKeys, indices);
                TableInfo found = TableInfo.read(database, "obstacle");
                if (!expected.equals(found)) {
                    // Returning false stops the open with this message instead of silently using a
                    // table of a different shape.
                    return new RoomOpenHelper.ValidationResult(false, "obstacle(com.xa.kit.obstacle.database.entity.ObstacleData).\n Expected:\n" + expected + "\n Found:\n" + found);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, (String)null);
                }
            }
        }, "689b9dbe482bff55ddb8345e65fb4803", "b2014499a9746272abe902c3455c4d35");
        // The RoomOpenHelper becomes the callback of the helper built by the configured factory,
        // using the database name from the configuration.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        SupportSQLiteOpenHelper helper = configuration.sqliteOpenHelperFactory.create(helperConfiguration);
        return helper;
    }

    protected InvalidationTracker createInvalidationTracker() {
        // No shadow or view tables exist, so only `obstacle` is tracked for change notifications.
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "obstacle");
    }

    /**
     * Refuses the main thread, deletes every row inside a transaction, then in finally still ends
     * the transaction and compacts the file even if the delete threw.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `obstacle`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this is skipped while a caller still
            // holds an outer one.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }

        }

    }

    /**
     * Double-checked locking: the first call creates the DAO, later calls return the same instance
     * without locking.
     */
    public ObstacleDao obstacle() {
        ObstacleDao dao;
        if (this._obstacleDao != null) {
            return this._obstacleDao;
        } else {
            synchronized(this) {
                // Checked again under the lock because another thread may have created the DAO
                // between the first check and acquiring the lock.
                if (this._obstacleDao == null) {
                    this._obstacleDao = new ObstacleDao_Impl(this);
                }

                dao = this._obstacleDao;
            }

            return dao;
        }
    }
}
