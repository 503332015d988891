/*
 * Stores and reads contract rows in the SQLite table private_contract through Room, mapping each
 * of its 18 columns to and from ContractEntity. The constructor sets up four writers once: an
 * insert-or-replace adapter, an update adapter keyed on guid, and two shared delete statements.
 * Each write method wraps its writer in a transaction on the shared RoomDatabase. Reads return one
 * entity by guid or id, a list ordered by update_at descending, a paging factory over that same
 * order, or LiveData that re-queries when the table changes. Every read builds an entity the same
 * way: eight values go through the constructor and the other ten through setters.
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

import com.ralranix.geomatics.repository.database.task.entity.ContractEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContractDao_Impl implements ContractDao {
  // The database every method runs against. Write methods open and close transactions on it, reads
  // go through DBUtil.query with it, and each adapter and shared statement is built against it.
  private final RoomDatabase __db;

  // One adapter serves both insert overloads. Its bind order must match the column list in its
  // INSERT text.
  private final EntityInsertionAdapter<ContractEntity> __insertionAdapterOfContractEntity;

  // Used only by update. The WHERE clause of its statement matches rows on guid, not on id.
  private final EntityDeletionOrUpdateAdapter<ContractEntity> __updateAdapterOfContractEntity;

  // Reused for every deleteAll call. Each acquire must be paired with a release so the statement
  // can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reused for every deleteByGuid call. It follows the same acquire and release pairing as the
  // deleteAll statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByGuid;

  // The constructor only supplies SQL text and binding logic to each writer. No SQL runs until one
  // of the write methods below is called.
  public ContractDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContractEntity = new EntityInsertionAdapter<ContractEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that clashes with an existing one on a unique or primary
        // key constraint replaces that row instead of making the insert fail. The 18 placeholders
        // are filled by bind, in the same order as the column list.
        return "INSERT OR REPLACE INTO `private_contract` (`project_type`,`camera_type`,`planning_type`,`gsd`,`side_overlap`,`frontal_overlap`,`speed`,`extended_information`,`area_size`,`rawData`,`id`,`guid`,`name`,`address`,`description`,`area_name`,`update_at`,`block_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractEntity value) {
        // Placeholder indexes start at 1 and follow the column list exactly. Adding or reordering
        // a column means changing the SQL text and every index below together.
        stmt.bindLong(1, value.getProject_type());
        stmt.bindLong(2, value.getCamera_type());
        stmt.bindLong(3, value.getPlanning_type());
        stmt.bindLong(4, value.getGsd());
        stmt.bindLong(5, value.getSide_overlap());
        stmt.bindLong(6, value.getFrontal_overlap());
        stmt.bindLong(7, value.getSpeed());
        // Nullable strings are bound as SQL NULL explicitly when absent. The numeric getters are
        // bound directly, so those columns always receive a value on insert.
        if (value.getExtended_information() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtended_information());
        }
        // area_size is the only value bound with bindDouble. Every other number is bound as a
        // long.
        stmt.bindDouble(9, value.getArea_size());
        if (value.getRawData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRawData());
        }
        // The id is written from the entity as is, rather than left for the database to choose.
        stmt.bindLong(11, value.getId());
        if (value.getGuid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAddress());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDescription());
        }
        if (value.getArea_name() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getArea_name());
        }
        stmt.bindLong(17, value.getUpdate_at());
        stmt.bindLong(18, value.getBlock_count());
      }
    };
    this.__updateAdapterOfContractEntity = new EntityDeletionOrUpdateAdapter<ContractEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all 18 columns, id and guid included, of every row whose guid equals the
        // entity's guid. With OR REPLACE, if the new values clash with another row on a unique or
        // primary key constraint, that other row is removed so the update can go through.
        return "UPDATE OR REPLACE `private_contract` SET `project_type` = ?,`camera_type` = ?,`planning_type` = ?,`gsd` = ?,`side_overlap` = ?,`frontal_overlap` = ?,`speed` = ?,`extended_information` = ?,`area_size` = ?,`rawData` = ?,`id` = ?,`guid` = ?,`name` = ?,`address` = ?,`description` = ?,`area_name` = ?,`update_at` = ?,`block_count` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractEntity value) {
        // Indexes 1 to 18 mirror the insert binding exactly. Only placeholder 19, for the WHERE
        // clause, is extra.
        stmt.bindLong(1, value.getProject_type());
        stmt.bindLong(2, value.getCamera_type());
        stmt.bindLong(3, value.getPlanning_type());
        stmt.bindLong(4, value.getGsd());
        stmt.bindLong(5, value.getSide_overlap());
        stmt.bindLong(6, value.getFrontal_overlap());
        stmt.bindLong(7, value.getSpeed());
        if (value.getExtended_information() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtended_information());
        }
        stmt.bindDouble(9, value.getArea_size());
        if (value.getRawData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRawData());
        }
        // id is among the SET values. An entity carrying a different id than the stored row
        // therefore changes that row's id.
        stmt.bindLong(11, value.getId());
        if (value.getGuid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAddress());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDescription());
        }
        if (value.getArea_name() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getArea_name());
        }
        stmt.bindLong(17, value.getUpdate_at());
        stmt.bindLong(18, value.getBlock_count());
        // Placeholder 19 is the WHERE guid and uses the same getter as index 12, so the guid
        // column is set to the value it already has. For guid "a1", both 12 and 19 receive "a1". A
        // null guid binds NULL here, and guid = NULL is never true in SQL, so no row is updated.
        if (value.getGuid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getGuid());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of private_contract is removed.
        final String _query = "DELETE FROM private_contract";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByGuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL bound here matches no row, because a comparison with NULL is never true in SQL.
        final String _query = "DELETE FROM private_contract where guid = ?";
        return _query;
      }
    };
  }

  // Inserts inside a transaction of its own. If the adapter throws, endTransaction runs without
  // setTransactionSuccessful and the write is rolled back. assertNotSuspendingTransaction guards
  // against being called from inside a suspending Room transaction.
  @Override
  public void insert(final ContractEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContractEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list goes through one transaction, so either every row is written or, on any
  // failure, none is. An empty list opens and commits a transaction that writes nothing.
  @Override
  public void insert(final List<ContractEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContractEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handle binds the entity and runs the UPDATE. The count of changed rows is discarded, so a guid
  // with no matching row passes without any signal.
  @Override
  public void update(final ContractEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfContractEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction and released in finally after endTransaction.
  // That order returns it to the shared slot even when the delete throws.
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
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // The guid is bound before beginTransaction. Every row carrying that guid is deleted, not just
  // the first, and a null guid binds NULL, which deletes nothing.
  @Override
  public void deleteByGuid(final String guid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGuid.acquire();
    if (guid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, guid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByGuid.release(_stmt);
    }
  }

  // Reads without an explicit transaction. Returns null when no row matches or when guid is null.
  // If several rows share the guid, only the first row the cursor yields is returned, and since
  // the query has no ORDER BY, which row that is has no defined order.
  @Override
  public ContractEntity queryByGuid(final String guid) {
    final String _sql = "SELECT * FROM private_contract where guid = ?";
    // Takes a pooled query with one argument slot. It is handed back to the pool in finally, after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (guid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if the result lacks any of these columns, so a schema mismatch fails here rather
      // than mid-mapping.
      final int _cursorIndexOfProjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "project_type");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfPlanningType = CursorUtil.getColumnIndexOrThrow(_cursor, "planning_type");
      final int _cursorIndexOfGsd = CursorUtil.getColumnIndexOrThrow(_cursor, "gsd");
      final int _cursorIndexOfSideOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "side_overlap");
      final int _cursorIndexOfFrontalOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "frontal_overlap");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfExtendedInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "extended_information");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "block_count");
      final ContractEntity _result;
      // If moveToFirst returns false, the result is empty and the method returns null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpArea_name;
        _tmpArea_name = _cursor.getString(_cursorIndexOfAreaName);
        final long _tmpUpdate_at;
        _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final int _tmpBlock_count;
        _tmpBlock_count = _cursor.getInt(_cursorIndexOfBlockCount);
        // Only these eight values go through the constructor. The remaining ten are filled by the
        // setters that follow, so the entity must keep both that constructor and those setters.
        _result = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpArea_name,_tmpUpdate_at,_tmpBlock_count);
        final int _tmpProject_type;
        _tmpProject_type = _cursor.getInt(_cursorIndexOfProjectType);
        _result.setProject_type(_tmpProject_type);
        final int _tmpCamera_type;
        _tmpCamera_type = _cursor.getInt(_cursorIndexOfCameraType);
        _result.setCamera_type(_tmpCamera_type);
        final int _tmpPlanning_type;
        _tmpPlanning_type = _cursor.getInt(_cursorIndexOfPlanningType);
        _result.setPlanning_type(_tmpPlanning_type);
        final int _tmpGsd;
        _tmpGsd = _cursor.getInt(_cursorIndexOfGsd);
        _result.setGsd(_tmpGsd);
        final int _tmpSide_overlap;
        _tmpSide_overlap = _cursor.getInt(_cursorIndexOfSideOverlap);
        _result.setSide_overlap(_tmpSide_overlap);
        final int _tmpFrontal_overlap;
        _tmpFrontal_overlap = _cursor.getInt(_cursorIndexOfFrontalOverlap);
        _result.setFrontal_overlap(_tmpFrontal_overlap);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _result.setSpeed(_tmpSpeed);
        final String _tmpExtended_information;
        _tmpExtended_information = _cursor.getString(_cursorIndexOfExtendedInformation);
        _result.setExtended_information(_tmpExtended_information);
        final double _tmpArea_size;
        // The only floating-point column, read with getDouble to match the bindDouble used when
        // writing.
        _tmpArea_size = _cursor.getDouble(_cursorIndexOfAreaSize);
        _result.setArea_size(_tmpArea_size);
        final String _tmpRawData;
        _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        _result.setRawData(_tmpRawData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same lookup and mapping as queryByGuid, but matches on id. Returns null when no row
  // has that id.
  @Override
  public ContractEntity queryById(final long id) {
    final String _sql = "SELECT * FROM private_contract where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is a primitive long, so unlike guid it never needs a NULL branch.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfProjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "project_type");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfPlanningType = CursorUtil.getColumnIndexOrThrow(_cursor, "planning_type");
      final int _cursorIndexOfGsd = CursorUtil.getColumnIndexOrThrow(_cursor, "gsd");
      final int _cursorIndexOfSideOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "side_overlap");
      final int _cursorIndexOfFrontalOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "frontal_overlap");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfExtendedInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "extended_information");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "block_count");
      final ContractEntity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpArea_name;
        _tmpArea_name = _cursor.getString(_cursorIndexOfAreaName);
        final long _tmpUpdate_at;
        _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final int _tmpBlock_count;
        _tmpBlock_count = _cursor.getInt(_cursorIndexOfBlockCount);
        _result = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpArea_name,_tmpUpdate_at,_tmpBlock_count);
        final int _tmpProject_type;
        _tmpProject_type = _cursor.getInt(_cursorIndexOfProjectType);
        _result.setProject_type(_tmpProject_type);
        final int _tmpCamera_type;
        _tmpCamera_type = _cursor.getInt(_cursorIndexOfCameraType);
        _result.setCamera_type(_tmpCamera_type);
        final int _tmpPlanning_type;
        _tmpPlanning_type = _cursor.getInt(_cursorIndexOfPlanningType);
        _result.setPlanning_type(_tmpPlanning_type);
        final int _tmpGsd;
        _tmpGsd = _cursor.getInt(_cursorIndexOfGsd);
        _result.setGsd(_tmpGsd);
        final int _tmpSide_overlap;
        _tmpSide_overlap = _cursor.getInt(_cursorIndexOfSideOverlap);
        _result.setSide_overlap(_tmpSide_overlap);
        final int _tmpFrontal_overlap;
        _tmpFrontal_overlap = _cursor.getInt(_cursorIndexOfFrontalOverlap);
        _result.setFrontal_overlap(_tmpFrontal_overlap);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _result.setSpeed(_tmpSpeed);
        final String _tmpExtended_information;
        _tmpExtended_information = _cursor.getString(_cursorIndexOfExtendedInformation);
        _result.setExtended_information(_tmpExtended_information);
        final double _tmpArea_size;
        _tmpArea_size = _cursor.getDouble(_cursorIndexOfAreaSize);
        _result.setArea_size(_tmpArea_size);
        final String _tmpRawData;
        _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        _result.setRawData(_tmpRawData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a factory rather than data. Each create call builds a fresh LimitOffsetDataSource, and
  // the paging library calls create again once a write to private_contract invalidates the current
  // source. Pages are read by adding LIMIT and OFFSET to the query; for example, with a page size
  // of 20 the second page holds rows 21 to 40 in update_at-descending order.
  @Override
  public DataSource.Factory<Integer, ContractEntity> allContract() {
    // Newest first: rows with update_at 300, 100 and 200 come out as 300, 200, 100. Rows with
    // equal update_at have no defined relative order.
    final String _sql = "SELECT * FROM private_contract ORDER BY update_at desc";
    // Acquired once per allContract call and shared by every data source the factory creates. It
    // is not released in this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, ContractEntity>() {
      @Override
      public LimitOffsetDataSource<ContractEntity> create() {
        // false means the page queries are not wrapped in a transaction. private_contract is the
        // table whose changes invalidate this source.
        return new LimitOffsetDataSource<ContractEntity>(__db, _statement, false, "private_contract") {
          @Override
          protected List<ContractEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfProjectType = CursorUtil.getColumnIndexOrThrow(cursor, "project_type");
            final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(cursor, "camera_type");
            final int _cursorIndexOfPlanningType = CursorUtil.getColumnIndexOrThrow(cursor, "planning_type");
            final int _cursorIndexOfGsd = CursorUtil.getColumnIndexOrThrow(cursor, "gsd");
            final int _cursorIndexOfSideOverlap = CursorUtil.getColumnIndexOrThrow(cursor, "side_overlap");
            final int _cursorIndexOfFrontalOverlap = CursorUtil.getColumnIndexOrThrow(cursor, "frontal_overlap");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(cursor, "speed");
            final int _cursorIndexOfExtendedInformation = CursorUtil.getColumnIndexOrThrow(cursor, "extended_information");
            final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "area_size");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(cursor, "rawData");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
            final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(cursor, "block_count");
            // The cursor here holds one page, so the list capacity is at most that page's size.
            // moveToNext starts from before the first row, so no row is skipped.
            final List<ContractEntity> _result = new ArrayList<ContractEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ContractEntity _item;
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              final String _tmpGuid;
              _tmpGuid = cursor.getString(_cursorIndexOfGuid);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpAddress;
              _tmpAddress = cursor.getString(_cursorIndexOfAddress);
              final String _tmpDescription;
              _tmpDescription = cursor.getString(_cursorIndexOfDescription);
              final String _tmpArea_name;
              _tmpArea_name = cursor.getString(_cursorIndexOfAreaName);
              final long _tmpUpdate_at;
              _tmpUpdate_at = cursor.getLong(_cursorIndexOfUpdateAt);
              final int _tmpBlock_count;
              _tmpBlock_count = cursor.getInt(_cursorIndexOfBlockCount);
              // The same construction split as in the single-row reads: eight constructor values,
              // then ten setters.
              _item = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpArea_name,_tmpUpdate_at,_tmpBlock_count);
              final int _tmpProject_type;
              _tmpProject_type = cursor.getInt(_cursorIndexOfProjectType);
              _item.setProject_type(_tmpProject_type);
              final int _tmpCamera_type;
              _tmpCamera_type = cursor.getInt(_cursorIndexOfCameraType);
              _item.setCamera_type(_tmpCamera_type);
              final int _tmpPlanning_type;
              _tmpPlanning_type = cursor.getInt(_cursorIndexOfPlanningType);
              _item.setPlanning_type(_tmpPlanning_type);
              final int _tmpGsd;
              _tmpGsd = cursor.getInt(_cursorIndexOfGsd);
              _item.setGsd(_tmpGsd);
              final int _tmpSide_overlap;
              _tmpSide_overlap = cursor.getInt(_cursorIndexOfSideOverlap);
              _item.setSide_overlap(_tmpSide_overlap);
              final int _tmpFrontal_overlap;
              _tmpFrontal_overlap = cursor.getInt(_cursorIndexOfFrontalOverlap);
              _item.setFrontal_overlap(_tmpFrontal_overlap);
              final int _tmpSpeed;
              _tmpSpeed = cursor.getInt(_cursorIndexOfSpeed);
              _item.setSpeed(_tmpSpeed);
              final String _tmpExtended_information;
              _tmpExtended_information = cursor.getString(_cursorIndexOfExtendedInformation);
              _item.setExtended_information(_tmpExtended_information);
              final double _tmpArea_size;
              _tmpArea_size = cursor.getDouble(_cursorIndexOfAreaSize);
              _item.setArea_size(_tmpArea_size);
              final String _tmpRawData;
              _tmpRawData = cursor.getString(_cursorIndexOfRawData);
              _item.setRawData(_tmpRawData);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Returns LiveData that runs the query when it becomes active and again whenever the
  // invalidation tracker reports a write to private_contract. Each run emits a newly built list.
  @Override
  public LiveData<List<ContractEntity>> getAllContracts() {
    final String _sql = "SELECT * FROM private_contract ORDER BY update_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each run of call is not wrapped in a transaction. The table array names
    // private_contract as the only table whose changes trigger a re-run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"private_contract"}, false, new Callable<List<ContractEntity>>() {
      @Override
      public List<ContractEntity> call() throws Exception {
        // The cursor is closed after each run. The statement stays acquired so later re-runs can
        // reuse it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "project_type");
          final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
          final int _cursorIndexOfPlanningType = CursorUtil.getColumnIndexOrThrow(_cursor, "planning_type");
          final int _cursorIndexOfGsd = CursorUtil.getColumnIndexOrThrow(_cursor, "gsd");
          final int _cursorIndexOfSideOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "side_overlap");
          final int _cursorIndexOfFrontalOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "frontal_overlap");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfExtendedInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "extended_information");
          final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "block_count");
          // An empty table yields an empty list, not null.
          final List<ContractEntity> _result = new ArrayList<ContractEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContractEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpGuid;
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpArea_name;
            _tmpArea_name = _cursor.getString(_cursorIndexOfAreaName);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            final int _tmpBlock_count;
            _tmpBlock_count = _cursor.getInt(_cursorIndexOfBlockCount);
            _item = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpArea_name,_tmpUpdate_at,_tmpBlock_count);
            final int _tmpProject_type;
            _tmpProject_type = _cursor.getInt(_cursorIndexOfProjectType);
            _item.setProject_type(_tmpProject_type);
            final int _tmpCamera_type;
            _tmpCamera_type = _cursor.getInt(_cursorIndexOfCameraType);
            _item.setCamera_type(_tmpCamera_type);
            final int _tmpPlanning_type;
            _tmpPlanning_type = _cursor.getInt(_cursorIndexOfPlanningType);
            _item.setPlanning_type(_tmpPlanning_type);
            final int _tmpGsd;
            _tmpGsd = _cursor.getInt(_cursorIndexOfGsd);
            _item.setGsd(_tmpGsd);
            final int _tmpSide_overlap;
            _tmpSide_overlap = _cursor.getInt(_cursorIndexOfSideOverlap);
            _item.setSide_overlap(_tmpSide_overlap);
            final int _tmpFrontal_overlap;
            _tmpFrontal_overlap = _cursor.getInt(_cursorIndexOfFrontalOverlap);
            _item.setFrontal_overlap(_tmpFrontal_overlap);
            final int _tmpSpeed;
            _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
            _item.setSpeed(_tmpSpeed);
            final String _tmpExtended_information;
            _tmpExtended_information = _cursor.getString(_cursorIndexOfExtendedInformation);
            _item.setExtended_information(_tmpExtended_information);
            final double _tmpArea_size;
            _tmpArea_size = _cursor.getDouble(_cursorIndexOfAreaSize);
            _item.setArea_size(_tmpArea_size);
            final String _tmpRawData;
            _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            _item.setRawData(_tmpRawData);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this Callable is garbage-collected, because the
      // LiveData may re-run the query at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // A blocking read of every row, newest update_at first, using the same ordering as allContract
  // and getAllContracts. An empty table gives an empty list.
  @Override
  public List<ContractEntity> queryContracts() {
    final String _sql = "SELECT * FROM private_contract ORDER BY update_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Unlike getAllContracts, the statement is released in finally right after this single read,
    // because nothing will re-run it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfProjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "project_type");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfPlanningType = CursorUtil.getColumnIndexOrThrow(_cursor, "planning_type");
      final int _cursorIndexOfGsd = CursorUtil.getColumnIndexOrThrow(_cursor, "gsd");
      final int _cursorIndexOfSideOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "side_overlap");
      final int _cursorIndexOfFrontalOverlap = CursorUtil.getColumnIndexOrThrow(_cursor, "frontal_overlap");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfExtendedInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "extended_information");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "block_count");
      // The capacity is the full table row count, since this query has no paging.
      final List<ContractEntity> _result = new ArrayList<ContractEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContractEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpArea_name;
        _tmpArea_name = _cursor.getString(_cursorIndexOfAreaName);
        final long _tmpUpdate_at;
        _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final int _tmpBlock_count;
        _tmpBlock_count = _cursor.getInt(_cursorIndexOfBlockCount);
        _item = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpArea_name,_tmpUpdate_at,_tmpBlock_count);
        final int _tmpProject_type;
        _tmpProject_type = _cursor.getInt(_cursorIndexOfProjectType);
        _item.setProject_type(_tmpProject_type);
        final int _tmpCamera_type;
        _tmpCamera_type = _cursor.getInt(_cursorIndexOfCameraType);
        _item.setCamera_type(_tmpCamera_type);
        final int _tmpPlanning_type;
        _tmpPlanning_type = _cursor.getInt(_cursorIndexOfPlanningType);
        _item.setPlanning_type(_tmpPlanning_type);
        final int _tmpGsd;
        _tmpGsd = _cursor.getInt(_cursorIndexOfGsd);
        _item.setGsd(_tmpGsd);
        final int _tmpSide_overlap;
        _tmpSide_overlap = _cursor.getInt(_cursorIndexOfSideOverlap);
        _item.setSide_overlap(_tmpSide_overlap);
        final int _tmpFrontal_overlap;
        _tmpFrontal_overlap = _cursor.getInt(_cursorIndexOfFrontalOverlap);
        _item.setFrontal_overlap(_tmpFrontal_overlap);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final String _tmpExtended_information;
        _tmpExtended_information = _cursor.getString(_cursorIndexOfExtendedInformation);
        _item.setExtended_information(_tmpExtended_information);
        final double _tmpArea_size;
        _tmpArea_size = _cursor.getDouble(_cursorIndexOfAreaSize);
        _item.setArea_size(_tmpArea_size);
        final String _tmpRawData;
        _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        _item.setRawData(_tmpRawData);
        _result.add(_item);
      }
      // The returned list is built anew on every call, and later database changes do not update
      // it.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
