/*
 * Maps BlockEntity objects to and from rows of the private_land table through Room on a single
 * RoomDatabase. Each write (single insert, batch insert, update and two deletes) runs in its own
 * transaction and uses SQL built once in the constructor, so one instance keeps reusing the same
 * compiled statements. Reads come in three shapes: blocking lists or a single row, a paged
 * DataSource factory over the whole table, and a LiveData list that reruns its query whenever
 * private_land changes. Every read turns rows into BlockEntity the same way: it looks up the nine
 * column indexes once per cursor, then copies each row's values into the constructor in the order
 * guid, contract_uid, blockId, name, status, area_size, create_at, secret, rawData.
 */
package com.ralranix.geomatics.repository.database.task.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.geomatics.repository.database.task.entity.BlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements BlockDao for one RoomDatabase; the only reusable SQL state lives in the adapters and
 * shared statements below, which are acquired and released around each use.
 */
@SuppressWarnings("unchecked")
public final class BlockDao_Impl implements BlockDao {
  /**
   * Database that supplies every transaction and query here, and whose invalidation tracker drives
   * the paged and LiveData reads.
   */
  private final RoomDatabase __db;

  /**
   * Binds an entity to the nine-placeholder INSERT; positions 1 to 9 follow the column list in the
   * SQL, so a new column needs both the SQL and bind changed together.
   */
  private final EntityInsertionAdapter<BlockEntity> __insertionAdapterOfBlockEntity;

  /**
   * Binds an entity to the UPDATE, which uses eleven placeholders: nine for the SET list and two
   * for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<BlockEntity> __updateAdapterOfBlockEntity;

  /**
   * Shared statement that is compiled once and reused; every acquire must be paired with a release
   * so later callers get it back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Same pairing rule as the delete-all statement; its single placeholder is bound fresh on each
   * deleteByGuid call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByGuid;

  public BlockDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlockEntity = new EntityInsertionAdapter<BlockEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that conflicts on a unique or primary key get deleted and
        // replaced by the new one, so insert also acts as an overwrite and no duplicate-key error
        // reaches the caller.
        return "INSERT OR REPLACE INTO `private_land` (`guid`,`contract_uid`,`blockId`,`name`,`status`,`area_size`,`create_at`,`secret`,`rawData`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockEntity value) {
        // Each String column is bound as SQL NULL when its getter returns null, because bindString
        // does not accept null.
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        if (value.getContract_uid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContract_uid());
        }
        if (value.getBlockId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBlockId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // status, area_size and create_at are bound with no null check, as a long, a double and a
        // long.
        stmt.bindLong(5, value.getStatus());
        stmt.bindDouble(6, value.getArea_size());
        stmt.bindLong(7, value.getCreate_at());
        if (value.getSecret() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSecret());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRawData());
        }
      }
    };
    this.__updateAdapterOfBlockEntity = new EntityDeletionOrUpdateAdapter<BlockEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation end this statement with an exception, after which
        // the enclosing transaction in update is rolled back; the target row is chosen by guid and
        // contract_uid together.
        return "UPDATE OR ABORT `private_land` SET `guid` = ?,`contract_uid` = ?,`blockId` = ?,`name` = ?,`status` = ?,`area_size` = ?,`create_at` = ?,`secret` = ?,`rawData` = ? WHERE `guid` = ? AND `contract_uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockEntity value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        if (value.getContract_uid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContract_uid());
        }
        if (value.getBlockId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBlockId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        stmt.bindLong(5, value.getStatus());
        stmt.bindDouble(6, value.getArea_size());
        stmt.bindLong(7, value.getCreate_at());
        if (value.getSecret() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSecret());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRawData());
        }
        // Positions 10 and 11 reuse the entity's own guid and contract_uid for the WHERE clause.
        // For example, an entity with guid "a" and contract_uid "c1" updates only the row keyed
        // ("a", "c1"), so changing either field on the entity makes the update hit a different row
        // or none.
        if (value.getGuid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGuid());
        }
        if (value.getContract_uid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContract_uid());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of private_land, with no filter.
        final String _query = "DELETE FROM private_land";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByGuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM private_land WHERE guid=?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one entity in its own transaction; if the insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the change back.
   */
  @Override
  public void insert(final BlockEntity blockEntity) {
    // Room rejects this blocking call when it is made from inside a suspending transaction
    // context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockEntity.insert(blockEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction, so either every entity is stored or, if any row
   * throws, none are; an empty list just commits an empty transaction.
   */
  @Override
  public void insertBlocks(final List<BlockEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A missing row is not an error here: the update simply matches nothing and the transaction
   * still commits.
   */
  @Override
  public void update(final BlockEntity blockEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBlockEntity.handle(blockEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally block, so it goes back to the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns the number of rows deleted. A null guid is bound as NULL, and because guid=NULL is
   * never true in SQL, that call deletes nothing and returns 0.
   */
  @Override
  public int deleteByGuid(final String guid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGuid.acquire();
    int _argIndex = 1;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByGuid.release(_stmt);
    }
  }

  /**
   * The query object is acquired once per getList call and shared by every DataSource this factory
   * creates, so each invalidation builds a new DataSource over the same statement.
   */
  @Override
  public DataSource.Factory<Integer, BlockEntity> getList() {
    final String _sql = "SELECT * FROM private_land";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, BlockEntity>() {
      @Override
      public LimitOffsetDataSource<BlockEntity> create() {
        // LimitOffsetDataSource loads each page by adding LIMIT and OFFSET to the query and
        // invalidates itself when private_land changes; false means page loads are not wrapped in
        // a transaction.
        return new LimitOffsetDataSource<BlockEntity>(__db, _statement, false, "private_land") {
          @Override
          protected List<BlockEntity> convertRows(Cursor cursor) {
            // Indexes are resolved by name once per cursor instead of once per row;
            // getColumnIndexOrThrow throws when a column is absent, so a schema mismatch shows up
            // on the first read.
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(cursor, "contract_uid");
            final int _cursorIndexOfBlockId = CursorUtil.getColumnIndexOrThrow(cursor, "blockId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "area_size");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(cursor, "secret");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(cursor, "rawData");
            // Sized to the cursor's row count so the list does not grow while it is filled.
            final List<BlockEntity> _result = new ArrayList<BlockEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final BlockEntity _item;
              final String _tmpGuid;
              // getString yields null for a NULL column, so nullable strings come back as null.
              _tmpGuid = cursor.getString(_cursorIndexOfGuid);
              final String _tmpContract_uid;
              _tmpContract_uid = cursor.getString(_cursorIndexOfContractUid);
              final String _tmpBlockId;
              _tmpBlockId = cursor.getString(_cursorIndexOfBlockId);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final int _tmpStatus;
              _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
              final double _tmpArea_size;
              _tmpArea_size = cursor.getDouble(_cursorIndexOfAreaSize);
              final long _tmpCreate_at;
              _tmpCreate_at = cursor.getLong(_cursorIndexOfCreateAt);
              final String _tmpSecret;
              _tmpSecret = cursor.getString(_cursorIndexOfSecret);
              final String _tmpRawData;
              _tmpRawData = cursor.getString(_cursorIndexOfRawData);
              // Arguments follow the constructor's parameter order rather than the cursor's column
              // order; a change to that constructor must be mirrored here and in the four other
              // mapping loops.
              _item = new BlockEntity(_tmpGuid,_tmpContract_uid,_tmpBlockId,_tmpName,_tmpStatus,_tmpArea_size,_tmpCreate_at,_tmpSecret,_tmpRawData);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Blocking read of every row whose contract_uid equals the argument; a null argument binds NULL,
   * which matches no row, so an empty list comes back.
   */
  @Override
  public List<BlockEntity> getLands(final String contractUid) {
    final String _sql = "SELECT * FROM private_land WHERE contract_uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and returns a cursor that must be closed by this method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "blockId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "secret");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
      final List<BlockEntity> _result = new ArrayList<BlockEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlockEntity _item;
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        final String _tmpContract_uid;
        _tmpContract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final String _tmpBlockId;
        _tmpBlockId = _cursor.getString(_cursorIndexOfBlockId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final double _tmpArea_size;
        _tmpArea_size = _cursor.getDouble(_cursorIndexOfAreaSize);
        final long _tmpCreate_at;
        _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
        final String _tmpSecret;
        _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
        final String _tmpRawData;
        _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        _item = new BlockEntity(_tmpGuid,_tmpContract_uid,_tmpBlockId,_tmpName,_tmpStatus,_tmpArea_size,_tmpCreate_at,_tmpSecret,_tmpRawData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are freed even when a column lookup throws; release hands the query object
      // back to Room for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData that reruns the query on a background executor each time private_land changes
   * while it is observed; the argument is bound once here and reused by every rerun.
   */
  @Override
  public LiveData<List<BlockEntity>> getAllLands(final String contractUid) {
    final String _sql = "SELECT * FROM private_land WHERE contract_uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    // The table array lists what the invalidation tracker watches; a query touching other tables
    // would need them listed too, or it would miss their changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"private_land"}, false, new Callable<List<BlockEntity>>() {
      @Override
      public List<BlockEntity> call() throws Exception {
        // Unlike the blocking reads, the statement is not released after the query, because each
        // rerun needs it again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
          final int _cursorIndexOfBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "blockId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "secret");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
          // Each rerun builds a new list, so observers receive a fresh list on every change.
          final List<BlockEntity> _result = new ArrayList<BlockEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BlockEntity _item;
            final String _tmpGuid;
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            final String _tmpContract_uid;
            _tmpContract_uid = _cursor.getString(_cursorIndexOfContractUid);
            final String _tmpBlockId;
            _tmpBlockId = _cursor.getString(_cursorIndexOfBlockId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final double _tmpArea_size;
            _tmpArea_size = _cursor.getDouble(_cursorIndexOfAreaSize);
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final String _tmpSecret;
            _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
            final String _tmpRawData;
            _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            _item = new BlockEntity(_tmpGuid,_tmpContract_uid,_tmpBlockId,_tmpName,_tmpStatus,_tmpArea_size,_tmpCreate_at,_tmpSecret,_tmpRawData);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this Callable is garbage-collected, since the LiveData
      // may call it again at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the same SQL with the same row mapping as getLands, so both return equal lists for the
   * same contractUid.
   */
  @Override
  public List<BlockEntity> getLandsByContractUid(final String contractUid) {
    final String _sql = "SELECT * FROM private_land WHERE contract_uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "blockId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "secret");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
      final List<BlockEntity> _result = new ArrayList<BlockEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlockEntity _item;
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        final String _tmpContract_uid;
        _tmpContract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final String _tmpBlockId;
        _tmpBlockId = _cursor.getString(_cursorIndexOfBlockId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final double _tmpArea_size;
        _tmpArea_size = _cursor.getDouble(_cursorIndexOfAreaSize);
        final long _tmpCreate_at;
        _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
        final String _tmpSecret;
        _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
        final String _tmpRawData;
        _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        _item = new BlockEntity(_tmpGuid,_tmpContract_uid,_tmpBlockId,_tmpName,_tmpStatus,_tmpArea_size,_tmpCreate_at,_tmpSecret,_tmpRawData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose guid matches, or null when none does, which includes any call with
   * a null guid.
   */
  @Override
  public BlockEntity queryByGuid(final String guid) {
    // LIMIT 1 stops after the first match; with no ORDER BY, which row comes first is not fixed if
    // several rows share a guid.
    final String _sql = "SELECT * FROM private_land WHERE guid=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "blockId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "secret");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
      final BlockEntity _result;
      // moveToFirst returns false on an empty result, and that case is the one that yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        final String _tmpContract_uid;
        _tmpContract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final String _tmpBlockId;
        _tmpBlockId = _cursor.getString(_cursorIndexOfBlockId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final double _tmpArea_size;
        _tmpArea_size = _cursor.getDouble(_cursorIndexOfAreaSize);
        final long _tmpCreate_at;
        _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
        final String _tmpSecret;
        _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
        final String _tmpRawData;
        _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        _result = new BlockEntity(_tmpGuid,_tmpContract_uid,_tmpBlockId,_tmpName,_tmpStatus,_tmpArea_size,_tmpCreate_at,_tmpSecret,_tmpRawData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on every path, including an exception from
      // a column lookup.
      _cursor.close();
      _statement.release();
    }
  }
}
