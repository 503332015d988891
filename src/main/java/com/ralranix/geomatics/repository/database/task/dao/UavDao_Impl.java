/*
 * Room data access for the private_uav table: it inserts or replaces UAV rows, clears the table,
 * renames a row by its sn, and reads every row back as UavEntity objects. The constructor builds
 * one insertion adapter and two reusable statements over the shared RoomDatabase. Each write
 * method acquires its statement, runs it inside a transaction and releases it afterwards. Every
 * method first asserts that it is not running inside a suspending transaction, so calls must come
 * from plain blocking code.
 */
package com.ralranix.geomatics.repository.database.task.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.geomatics.repository.database.task.entity.UavEntity;

import java.util.ArrayList;
import java.util.List;

public final class UavDao_Impl implements UavDao {
    private final RoomDatabase __db;
    
    /**
     * Compiled as INSERT OR REPLACE, so a row that clashes with an existing key replaces that row
     * instead of failing.
     */
    private final EntityInsertionAdapter<UavEntity> __insertionAdapterOfUavEntity;
    
    /**
     * These are reused compiled statements: acquire hands out the shared instance and release
     * returns it, so each acquire needs a matching release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    
    private final SharedSQLiteStatement __preparedStmtOfReName;
    
    public UavDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUavEntity = new EntityInsertionAdapter<UavEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `private_uav` (`sn`,`fc_id`,`a_addr`,`name`,`lock_at`,`rawData`) VALUES (?,?,?,?,?,?)";
            }
            
            // Fills placeholders 1 to 6 in the column order of the INSERT. Each nullable string is
            // bound as SQL NULL instead of being passed to bindString, while lock_at is always
            // bound as a number.
            @Override
            public void bind(SupportSQLiteStatement stmt, UavEntity value) {
                if (value.getSn() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSn());
                }
                if (value.getFcId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFcId());
                }
                if (value.getAAddr() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAAddr());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                stmt.bindLong(5, value.getLockAt());
                if (value.getRawData() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getRawData());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM private_uav";
                return _query;
            }
        };
        this.__preparedStmtOfReName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE private_uav SET name=? WHERE sn=?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(List<UavEntity> list) {
        __db.assertNotSuspendingTransaction();
        // The whole list goes through one transaction, so all rows commit together. If any insert
        // throws, endTransaction runs without setTransactionSuccessful and the batch rolls back.
        // An empty list commits nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUavEntity.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
    
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Placed in finally so the statement goes back to the pool even when the delete
            // throws.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
    
    @Override
    public void reName(final String sn, final String name) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfReName.acquire();
        // Argument 1 is the new name and argument 2 is the sn, matching SET name=? WHERE sn=?. A
        // null sn binds NULL, and sn=NULL matches no row, so nothing is renamed; an unknown sn
        // likewise updates zero rows.
        int _argIndex = 1;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (sn == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sn);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfReName.release(_stmt);
        }
    }
    
    @Override
    public List<UavEntity> getAll() {
        final String _sql = "SELECT * FROM private_uav";
        // Pooled query object with no arguments; the finally block releases it together with the
        // cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop, so a missing column
            // throws here instead of yielding wrong data.
            final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            final int _cursorIndexOfFcId = CursorUtil.getColumnIndexOrThrow(_cursor, "fc_id");
            final int _cursorIndexOfAAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "a_addr");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLockAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_at");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
            // The list is sized from the row count; an empty table returns an empty list, never
            // null.
            final List<UavEntity> _result = new ArrayList<UavEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UavEntity _item;
                _item = new UavEntity();
                final String _tmpSn;
                _tmpSn = _cursor.getString(_cursorIndexOfSn);
                _item.setSn(_tmpSn);
                final String _tmpFcId;
                _tmpFcId = _cursor.getString(_cursorIndexOfFcId);
                _item.setFcId(_tmpFcId);
                final String _tmpAAddr;
                _tmpAAddr = _cursor.getString(_cursorIndexOfAAddr);
                _item.setAAddr(_tmpAAddr);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final int _tmpLockAt;
                _tmpLockAt = _cursor.getInt(_cursorIndexOfLockAt);
                _item.setLockAt(_tmpLockAt);
                final String _tmpRawData;
                _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
                _item.setRawData(_tmpRawData);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
