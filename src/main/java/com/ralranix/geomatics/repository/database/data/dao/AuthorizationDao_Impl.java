/*
 * Stores and reads AuthorizationEntity rows in the data_authorization table through one
 * RoomDatabase. The two insert overloads and deleteAll each run in their own transaction and reuse
 * statements built once in the constructor. The three read methods run the same unfiltered SELECT
 * and map each row to a new entity with the same column-by-column loop. They differ only in
 * delivery: a paging factory, a LiveData that re-queries when the table changes, and a plain list
 * built on the calling thread.
 */
package com.ralranix.geomatics.repository.database.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.geomatics.repository.database.data.entiry.AuthorizationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AuthorizationDao_Impl implements AuthorizationDao {
  /**
   * Shared by every method and by the statements below; every transaction, query and invalidation
   * check goes through this one database.
   */
  private final RoomDatabase db;

  /**
   * Built once and reused for both insert overloads, so the SQL text is prepared a single time.
   */
  private final EntityInsertionAdapter<AuthorizationEntity> __insertionAdapterOfAuthorizationEntity;

  /**
   * Shared prepared DELETE. It is acquired and released around each use, so it must always be
   * given back after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AuthorizationDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfAuthorizationEntity = new EntityInsertionAdapter<AuthorizationEntity>(__db) {
      @Override
      public String createQuery() {
        // The ten column names and the ten placeholders pair up by position with the indices used
        // in bind below. Reordering one side without the other writes values into the wrong
        // columns. OR REPLACE makes a row that clashes on a unique or primary key overwrite the
        // stored row instead of failing.
        return "INSERT OR REPLACE INTO `data_authorization` (`taskName`,`targetUserName`,`typeDesc`,`updateTime`,`id`,`type`,`pageSize`,`totalPageCount`,`currentPage`,`totalCount`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthorizationEntity value) {
        // Each string column gets an explicit NULL when the value is null, so a null field is
        // stored as SQL NULL. taskName is read as a field here, while the others go through
        // getters.
        if (value.taskName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskName);
        }
        if (value.getTargetUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTargetUserName());
        }
        if (value.getTypeDesc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTypeDesc());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUpdateTime());
        }
        // The six numeric fields are bound with bindLong and have no null branch; the read side
        // restores them with getInt and the matching setters.
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getType());
        stmt.bindLong(7, value.getPageSize());
        stmt.bindLong(8, value.getTotalPageCount());
        stmt.bindLong(9, value.getCurrentPage());
        stmt.bindLong(10, value.getTotalCount());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM data_authorization";
        return _query;
      }
    };
  }

  @Override
  public void insert(AuthorizationEntity user) {
    // Throws if called inside a suspending transaction, where a blocking write on this thread is
    // not allowed.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfAuthorizationEntity.insert(user);
      // Reached only if the insert did not throw. Without it, endTransaction rolls the write back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insert(List<AuthorizationEntity> user) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The whole list is written in one transaction: if any row fails, none are kept. An empty
      // list commits with no change.
      __insertionAdapterOfAuthorizationEntity.insert(user);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts and released in the finally block. It
    // returns to the shared pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      // Removes every row in the table. The count of deleted rows is returned by the call but
      // discarded here.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, AuthorizationEntity> allTask() {
    // The query is acquired once and shared by every data source the factory creates, so each
    // refresh reuses the same SELECT.
    final String _sql = "SELECT * FROM data_authorization";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, AuthorizationEntity>() {
      @Override
      public LimitOffsetDataSource<AuthorizationEntity> create() {
        // The table name lets the data source watch data_authorization, so a change to it makes
        // the current data source stale and the paging side builds a new one through create.
        return new LimitOffsetDataSource<AuthorizationEntity>(db, _statement, false, "data_authorization") {
          @Override
          protected List<AuthorizationEntity> convertRows(Cursor cursor) {
            // Columns are found by name, so the row mapping does not depend on the table's column
            // order. A missing column throws instead of reading the wrong field.
            final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(cursor, "taskName");
            final int _cursorIndexOfTargetUserName = CursorUtil.getColumnIndexOrThrow(cursor, "targetUserName");
            final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(cursor, "typeDesc");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfPageSize = CursorUtil.getColumnIndexOrThrow(cursor, "pageSize");
            final int _cursorIndexOfTotalPageCount = CursorUtil.getColumnIndexOrThrow(cursor, "totalPageCount");
            final int _cursorIndexOfCurrentPage = CursorUtil.getColumnIndexOrThrow(cursor, "currentPage");
            final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(cursor, "totalCount");
            // Presized to the number of rows in this page's cursor.
            final List<AuthorizationEntity> _result = new ArrayList<AuthorizationEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final AuthorizationEntity _item;
              _item = new AuthorizationEntity();
              final String _tmpTaskName;
              // String columns are copied as they come, so a NULL in the table yields a null field
              // on the entity.
              _tmpTaskName = cursor.getString(_cursorIndexOfTaskName);
              _item.taskName = _tmpTaskName;
              final String _tmpTargetUserName;
              _tmpTargetUserName = cursor.getString(_cursorIndexOfTargetUserName);
              _item.setTargetUserName(_tmpTargetUserName);
              final String _tmpTypeDesc;
              _tmpTypeDesc = cursor.getString(_cursorIndexOfTypeDesc);
              _item.setTypeDesc(_tmpTypeDesc);
              final String _tmpUpdateTime;
              _tmpUpdateTime = cursor.getString(_cursorIndexOfUpdateTime);
              _item.setUpdateTime(_tmpUpdateTime);
              final int _tmpId;
              _tmpId = cursor.getInt(_cursorIndexOfId);
              _item.setId(_tmpId);
              final int _tmpType;
              _tmpType = cursor.getInt(_cursorIndexOfType);
              _item.setType(_tmpType);
              final int _tmpPageSize;
              _tmpPageSize = cursor.getInt(_cursorIndexOfPageSize);
              _item.setPageSize(_tmpPageSize);
              final int _tmpTotalPageCount;
              _tmpTotalPageCount = cursor.getInt(_cursorIndexOfTotalPageCount);
              _item.setTotalPageCount(_tmpTotalPageCount);
              final int _tmpCurrentPage;
              _tmpCurrentPage = cursor.getInt(_cursorIndexOfCurrentPage);
              _item.setCurrentPage(_tmpCurrentPage);
              final int _tmpTotalCount;
              _tmpTotalCount = cursor.getInt(_cursorIndexOfTotalCount);
              _item.setTotalCount(_tmpTotalCount);
              // Rows are added in cursor order, so the list keeps whatever order the query
              // returns.
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public LiveData<List<AuthorizationEntity>> getAllTask() {
    final String _sql = "SELECT * FROM data_authorization";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches data_authorization. While it has active observers, every change to that
    // table reruns call below and emits a freshly built list, not an edited one.
    return db.getInvalidationTracker().createLiveData(new String[]{"data_authorization"}, false, new Callable<List<AuthorizationEntity>>() {
      @Override
      public List<AuthorizationEntity> call() throws Exception {
        // A new cursor is opened on each run and closed in the finally block. The statement stays
        // held so later reruns can reuse it.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskName");
          final int _cursorIndexOfTargetUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUserName");
          final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "typeDesc");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pageSize");
          final int _cursorIndexOfTotalPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPageCount");
          final int _cursorIndexOfCurrentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPage");
          final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCount");
          // An empty table yields an empty list, not null.
          final List<AuthorizationEntity> _result = new ArrayList<AuthorizationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AuthorizationEntity _item;
            _item = new AuthorizationEntity();
            final String _tmpTaskName;
            _tmpTaskName = _cursor.getString(_cursorIndexOfTaskName);
            _item.taskName = _tmpTaskName;
            final String _tmpTargetUserName;
            _tmpTargetUserName = _cursor.getString(_cursorIndexOfTargetUserName);
            _item.setTargetUserName(_tmpTargetUserName);
            final String _tmpTypeDesc;
            _tmpTypeDesc = _cursor.getString(_cursorIndexOfTypeDesc);
            _item.setTypeDesc(_tmpTypeDesc);
            final String _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final int _tmpPageSize;
            _tmpPageSize = _cursor.getInt(_cursorIndexOfPageSize);
            _item.setPageSize(_tmpPageSize);
            final int _tmpTotalPageCount;
            _tmpTotalPageCount = _cursor.getInt(_cursorIndexOfTotalPageCount);
            _item.setTotalPageCount(_tmpTotalPageCount);
            final int _tmpCurrentPage;
            _tmpCurrentPage = _cursor.getInt(_cursorIndexOfCurrentPage);
            _item.setCurrentPage(_tmpCurrentPage);
            final int _tmpTotalCount;
            _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
            _item.setTotalCount(_tmpTotalCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared statement is released only when this callable is finalized, because every
        // rerun of call needs it until then.
        _statement.release();
      }
    });
  }

  @Override
  public List<AuthorizationEntity> queryTask() {
    // Runs on the caller's thread and returns at once. Unlike getAllTask, later changes to the
    // table are not reflected in the returned list.
    final String _sql = "SELECT * FROM data_authorization";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskName");
      final int _cursorIndexOfTargetUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUserName");
      final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "typeDesc");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pageSize");
      final int _cursorIndexOfTotalPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPageCount");
      final int _cursorIndexOfCurrentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPage");
      final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCount");
      // Sized from the cursor's row count; when the table is empty the loop body never runs and an
      // empty list is returned.
      final List<AuthorizationEntity> _result = new ArrayList<AuthorizationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AuthorizationEntity _item;
        _item = new AuthorizationEntity();
        final String _tmpTaskName;
        _tmpTaskName = _cursor.getString(_cursorIndexOfTaskName);
        _item.taskName = _tmpTaskName;
        final String _tmpTargetUserName;
        _tmpTargetUserName = _cursor.getString(_cursorIndexOfTargetUserName);
        _item.setTargetUserName(_tmpTargetUserName);
        final String _tmpTypeDesc;
        _tmpTypeDesc = _cursor.getString(_cursorIndexOfTypeDesc);
        _item.setTypeDesc(_tmpTypeDesc);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpPageSize;
        _tmpPageSize = _cursor.getInt(_cursorIndexOfPageSize);
        _item.setPageSize(_tmpPageSize);
        final int _tmpTotalPageCount;
        _tmpTotalPageCount = _cursor.getInt(_cursorIndexOfTotalPageCount);
        _item.setTotalPageCount(_tmpTotalPageCount);
        final int _tmpCurrentPage;
        _tmpCurrentPage = _cursor.getInt(_cursorIndexOfCurrentPage);
        _item.setCurrentPage(_tmpCurrentPage);
        final int _tmpTotalCount;
        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
        _item.setTotalCount(_tmpTotalCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released after the cursor closes, in the finally block, so both are freed
      // even when a column lookup throws.
      _statement.release();
    }
  }
}
