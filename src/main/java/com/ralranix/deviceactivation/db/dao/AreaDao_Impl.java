/*
 * Stores and reads area rows in the Room table area_table for AreaDao. insertAreas writes a whole
 * list in one blocking transaction, while the two lookups are coroutine suspend calls that filter
 * by parentId or by id. Both lookups follow one path: bind the int argument into a pooled query,
 * run it on Room's executor, map each cursor row into an AreaBean built from parentId, id and
 * name, then close the cursor and release the query. Each lookup returns an array, which is empty
 * when nothing matches.
 */
package com.ralranix.deviceactivation.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.deviceactivation.entity.AreaBean;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class AreaDao_Impl implements AreaDao {
  /**
   * Database used by every method; the insertion adapter below compiles its statement against it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AreaBean> __insertionAdapterOfAreaBean;

  public AreaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Holds one reusable INSERT OR REPLACE statement, so a new row that conflicts with a stored
    // row on a key or unique constraint replaces that row instead of failing.
    this.__insertionAdapterOfAreaBean = new EntityInsertionAdapter<AreaBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `area_table` (`parentId`,`id`,`name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AreaBean value) {
        stmt.bindLong(1, value.getParentId());
        stmt.bindLong(2, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
  }

  @Override
  public void insertAreas(List<AreaBean> areaBean) {
    // Fails fast if called inside a coroutine withTransaction block, because this blocking call
    // cannot join that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction, so if any insert throws, no row from the batch
      // is kept; an empty list writes no rows.
      __insertionAdapterOfAreaBean.insert(areaBean);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only when setTransactionSuccessful was reached; otherwise it rolls
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public Object queryAreaByParentId(final int parentId,
      Continuation<? super AreaBean[]> continuation) {
    final String _sql = "SELECT * FROM area_table  Where parentId =?";
    // Pooled query sized for one argument; it must be released after use, which the finally block
    // in the callable does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    // false means no transaction is opened; the callable runs on Room's query executor and the
    // suspended caller resumes with the array.
    return CoroutinesRoom.execute(__db, false, new Callable<AreaBean[]>() {
      @Override
      public AreaBean[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // One slot per row, filled in cursor order by _index; zero matching rows gives a
          // zero-length array, never null.
          final AreaBean[] _result = new AreaBean[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final AreaBean _item;
            final int _tmpParentId;
            // getInt yields 0 when the column holds NULL.
            _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new AreaBean(_tmpParentId,_tmpId,_tmpName);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // The cursor is closed before the query goes back to the pool, and both happen even if
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryAreaById(final int id, Continuation<? super AreaBean[]> continuation) {
    final String _sql = "SELECT * FROM area_table  Where id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Same flow as queryAreaByParentId but filtered on id; the result is an array of every
    // matching row.
    return CoroutinesRoom.execute(__db, false, new Callable<AreaBean[]>() {
      @Override
      public AreaBean[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final AreaBean[] _result = new AreaBean[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final AreaBean _item;
            final int _tmpParentId;
            _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new AreaBean(_tmpParentId,_tmpId,_tmpName);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
