/*
 * Stores and reads TaskEntity rows in the data_task table through Room's RoomDatabase. Writes come
 * in three forms: single or list inserts that replace on conflict, and a delete that clears the
 * whole table. All three run inside a transaction. Reads return every row in three ways: a paged
 * DataSource factory, a LiveData that re-runs its query when data_task changes, and a blocking
 * list. The constructor builds the insertion adapter and the shared delete statement once, and
 * every later call reuses them. Each read path maps cursor columns by name into a fresh
 * TaskEntity.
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

import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TaskDao_Impl implements TaskDao {
  /**
   * Database every operation goes through; it supplies transactions, query execution and the
   * invalidation tracker that the LiveData read relies on.
   */
  private final RoomDatabase __db;

  /**
   * Holds one compiled insert statement that is rebound for each entity, so insert(List) does not
   * re-prepare the SQL per row.
   */
  private final EntityInsertionAdapter<TaskEntity> __insertionAdapterOfTaskEntity;

  /**
   * One compiled DELETE shared across calls; deleteAll must acquire it and release it again so the
   * next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskEntity = new EntityInsertionAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an incoming row that violates a unique or primary-key constraint
        // deletes the existing row and inserts the new one, so re-inserting a task updates it
        // instead of failing.
        return "INSERT OR REPLACE INTO `data_task` (`uuid`,`area`,`aerialTime`,`name`,`details`,`status`,`type`,`typeDesc`,`createTime`,`address`,`investor`,`cameraType`,`cameraTypeDesc`,`pageIndex`,`totalPageCount`,`pageSize`,`totalCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskEntity value) {
        // Placeholder numbers follow the column list in the query, uuid being 1 through totalCount
        // being 17; adding or reordering a column means changing both the query and these indexes.
        // Each reference-typed field is null-checked so a null becomes SQL NULL through bindNull.
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
        // Primitive fields need no null check; area binds as a double, and the long and int fields
        // all bind through bindLong, ints being widened.
        stmt.bindDouble(2, value.getArea());
        stmt.bindLong(3, value.getAerialTime());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getDetails() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDetails());
        }
        // status, type, cameraType and the four page counters are ints stored as SQLite integers.
        stmt.bindLong(6, value.getStatus());
        stmt.bindLong(7, value.getType());
        if (value.getTypeDesc() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTypeDesc());
        }
        stmt.bindLong(9, value.getCreateTime());
        if (value.getAddress() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddress());
        }
        if (value.getInvestor() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getInvestor());
        }
        stmt.bindLong(12, value.getCameraType());
        if (value.getCameraTypeDesc() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCameraTypeDesc());
        }
        stmt.bindLong(14, value.getPageIndex());
        stmt.bindLong(15, value.getTotalPageCount());
        stmt.bindLong(16, value.getPageSize());
        stmt.bindLong(17, value.getTotalCount());
      }
    };
    // Clears every row of data_task, with no WHERE clause.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM data_task";
        return _query;
      }
    };
  }

  @Override
  public void insert(TaskEntity entity) {
    // Throws if called from inside a suspending transaction, where this blocking call on the
    // current thread is not permitted.
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if setTransactionSuccessful runs; if the insert throws,
    // endTransaction in finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<TaskEntity> tasks) {
    // Same transaction pattern as the single insert, so the whole list is written atomically: a
    // failure on any element rolls back the earlier ones. An empty list commits with no change.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskEntity.insert(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in finally after it
    // ends, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded; on an empty table zero rows are deleted and the
      // transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, TaskEntity> allTask() {
    // There is no ORDER BY, so row order is whatever SQLite returns and is not guaranteed stable
    // between pages or calls.
    final String _sql = "SELECT * FROM data_task";
    // The query is acquired once and captured by the factory, so every DataSource it creates
    // shares this statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, TaskEntity>() {
      @Override
      public LimitOffsetDataSource<TaskEntity> create() {
        // false means the paged queries are not wrapped in a transaction; naming data_task lets
        // the source observe that table so writes invalidate it and a new DataSource is created
        // from the factory. Pages are read as LIMIT/OFFSET windows of the query, each passed to
        // convertRows.
        return new LimitOffsetDataSource<TaskEntity>(__db, _statement, false, "data_task") {
          @Override
          protected List<TaskEntity> convertRows(Cursor cursor) {
            // Indexes are resolved by name once per cursor, so the column order of SELECT * does
            // not matter; getColumnIndexOrThrow throws if a column is absent, so a schema mismatch
            // fails on the first page.
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(cursor, "area");
            final int _cursorIndexOfAerialTime = CursorUtil.getColumnIndexOrThrow(cursor, "aerialTime");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(cursor, "details");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(cursor, "typeDesc");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            final int _cursorIndexOfInvestor = CursorUtil.getColumnIndexOrThrow(cursor, "investor");
            final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(cursor, "cameraType");
            final int _cursorIndexOfCameraTypeDesc = CursorUtil.getColumnIndexOrThrow(cursor, "cameraTypeDesc");
            final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pageIndex");
            final int _cursorIndexOfTotalPageCount = CursorUtil.getColumnIndexOrThrow(cursor, "totalPageCount");
            final int _cursorIndexOfPageSize = CursorUtil.getColumnIndexOrThrow(cursor, "pageSize");
            final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(cursor, "totalCount");
            // getCount sizes the list up front; for a page of 20 rows the list is created with
            // capacity 20 and filled in cursor order. An empty page yields an empty list.
            final List<TaskEntity> _result = new ArrayList<TaskEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TaskEntity _item;
              _item = new TaskEntity();
              // uuid is written straight to the field while every other column goes through its
              // setter; the reads mirror the types the insert binds.
              _item.uuid = cursor.getString(_cursorIndexOfUuid);
              _item.setArea(cursor.getDouble(_cursorIndexOfArea));
              _item.setAerialTime(cursor.getLong(_cursorIndexOfAerialTime));
              _item.setName(cursor.getString(_cursorIndexOfName));
              _item.setDetails(cursor.getString(_cursorIndexOfDetails));
              _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setTypeDesc(cursor.getString(_cursorIndexOfTypeDesc));
              _item.setCreateTime(cursor.getLong(_cursorIndexOfCreateTime));
              _item.setAddress(cursor.getString(_cursorIndexOfAddress));
              _item.setInvestor(cursor.getString(_cursorIndexOfInvestor));
              _item.setCameraType(cursor.getInt(_cursorIndexOfCameraType));
              _item.setCameraTypeDesc(cursor.getString(_cursorIndexOfCameraTypeDesc));
              _item.setPageIndex(cursor.getInt(_cursorIndexOfPageIndex));
              _item.setTotalPageCount(cursor.getInt(_cursorIndexOfTotalPageCount));
              _item.setPageSize(cursor.getInt(_cursorIndexOfPageSize));
              _item.setTotalCount(cursor.getInt(_cursorIndexOfTotalCount));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public LiveData<List<TaskEntity>> getAllTask() {
    final String _sql = "SELECT * FROM data_task";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData observes data_task; while it has active observers, any write to that table
    // re-runs call() and posts a new list. false means the query does not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"data_task"}, false, new Callable<List<TaskEntity>>() {
      @Override
      public List<TaskEntity> call() throws Exception {
        // false leaves the cursor uncopied, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
          final int _cursorIndexOfAerialTime = CursorUtil.getColumnIndexOrThrow(_cursor, "aerialTime");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "typeDesc");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfInvestor = CursorUtil.getColumnIndexOrThrow(_cursor, "investor");
          final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraType");
          final int _cursorIndexOfCameraTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraTypeDesc");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageIndex");
          final int _cursorIndexOfTotalPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPageCount");
          final int _cursorIndexOfPageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pageSize");
          final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCount");
          // Same name-based mapping as the paged path; an empty table yields an empty list rather
          // than null.
          final List<TaskEntity> _result = new ArrayList<TaskEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskEntity _item;
            _item = new TaskEntity();
            _item.uuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setArea(_cursor.getDouble(_cursorIndexOfArea));
            _item.setAerialTime(_cursor.getLong(_cursorIndexOfAerialTime));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setDetails(_cursor.getString(_cursorIndexOfDetails));
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setType(_cursor.getInt(_cursorIndexOfType));
            _item.setTypeDesc(_cursor.getString(_cursorIndexOfTypeDesc));
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _item.setInvestor(_cursor.getString(_cursorIndexOfInvestor));
            _item.setCameraType(_cursor.getInt(_cursorIndexOfCameraType));
            _item.setCameraTypeDesc(_cursor.getString(_cursorIndexOfCameraTypeDesc));
            _item.setPageIndex(_cursor.getInt(_cursorIndexOfPageIndex));
            _item.setTotalPageCount(_cursor.getInt(_cursorIndexOfTotalPageCount));
            _item.setPageSize(_cursor.getInt(_cursorIndexOfPageSize));
            _item.setTotalCount(_cursor.getInt(_cursorIndexOfTotalCount));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must stay alive because call() runs
          // again after each invalidation.
          _cursor.close();
        }
      }

      // The captured statement is released only when this callable is finalized, since the
      // LiveData may re-run the query for as long as it exists.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<TaskEntity> queryTask() {
    final String _sql = "SELECT * FROM data_task";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The check comes after acquiring the statement but before the try, so if it throws, the
    // statement is not released by the finally block below.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfAerialTime = CursorUtil.getColumnIndexOrThrow(_cursor, "aerialTime");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "typeDesc");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfInvestor = CursorUtil.getColumnIndexOrThrow(_cursor, "investor");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraType");
      final int _cursorIndexOfCameraTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraTypeDesc");
      final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageIndex");
      final int _cursorIndexOfTotalPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPageCount");
      final int _cursorIndexOfPageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pageSize");
      final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCount");
      // Capacity equals the cursor's row count; three stored tasks give a three-element list, in
      // unspecified order because the query has no ORDER BY.
      final List<TaskEntity> _result = new ArrayList<TaskEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskEntity _item;
        _item = new TaskEntity();
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setArea(_cursor.getDouble(_cursorIndexOfArea));
        _item.setAerialTime(_cursor.getLong(_cursorIndexOfAerialTime));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setDetails(_cursor.getString(_cursorIndexOfDetails));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setTypeDesc(_cursor.getString(_cursorIndexOfTypeDesc));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item.setInvestor(_cursor.getString(_cursorIndexOfInvestor));
        _item.setCameraType(_cursor.getInt(_cursorIndexOfCameraType));
        _item.setCameraTypeDesc(_cursor.getString(_cursorIndexOfCameraTypeDesc));
        _item.setPageIndex(_cursor.getInt(_cursorIndexOfPageIndex));
        _item.setTotalPageCount(_cursor.getInt(_cursorIndexOfTotalPageCount));
        _item.setPageSize(_cursor.getInt(_cursorIndexOfPageSize));
        _item.setTotalCount(_cursor.getInt(_cursorIndexOfTotalCount));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen even when mapping
      // throws, for example on a missing column.
      _cursor.close();
      _statement.release();
    }
  }
}
