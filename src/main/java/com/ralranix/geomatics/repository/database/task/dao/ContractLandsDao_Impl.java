/*
 * Reads contracts from the private_contract table and pairs each one with its land records from
 * private_land_data. The results come back as a single Contract, a list, a paged source or
 * observable live data. Each read makes two passes over one cursor. The first pass collects each
 * distinct non-null guid into a map of empty lists, and the helper at the bottom fills those lists
 * with one batched IN query keyed on contract_uid. The second pass builds each Contract and
 * attaches the list stored under its guid. The direct reads and the live-data callable wrap the
 * contract query and the land query in one transaction, so both are read together.
 */
package com.ralranix.geomatics.repository.database.task.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.ralranix.geomatics.repository.database.task.entity.Contract;
import com.ralranix.geomatics.repository.database.task.entity.ContractEntity;
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements ContractLandsDao on top of a RoomDatabase and holds no state besides the final
 * database handle.
 */
public final class ContractLandsDao_Impl implements ContractLandsDao {
  /**
   * Database used for every query, transaction and invalidation-tracker lookup below; it is set
   * once in the constructor and never reassigned.
   */
  private final RoomDatabase __db;

  /**
   * Only stores the handle; no query runs until a method is called.
   */
  public ContractLandsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns the first private_contract row whose guid equals code, together with its lands, or
   * null when no row matches. A null code is bound as SQL NULL, and because guid = NULL is never
   * true in SQL, that case also returns null.
   */
  @Override
  public Contract queryByGuid(String code) {
    final String _sql = "SELECT * FROM private_contract where guid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    // Throws when the caller is inside a suspending transaction, where this blocking transaction
    // must not be opened.
    __db.assertNotSuspendingTransaction();
    // The transaction spans both the contract query and the land query run by the helper, so the
    // lands match the contract rows read here.
    __db.beginTransaction();
    try {
      // Opens the cursor that both passes below read; it is closed in the inner finally.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Column indexes are looked up once by name and throw if a column is missing, so a table
        // without any of these eighteen columns fails here before any row is read.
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
        // Maps each distinct contract guid to the list that will hold its lands; the ArrayMap
        // keeps keys unique, so rows with the same guid share one list.
        final ArrayMap<String, ArrayList<LandDataEntity>> _collectionlandDatas = new ArrayMap<String, ArrayList<LandDataEntity>>();
        // First pass: it registers the guid of every row, not only the first, even though only the
        // first row becomes the result. Rows with a null guid get no entry and so get no lands.
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfGuid)) {
            final String _item = _cursor.getString(_cursorIndexOfGuid);
            ArrayList<LandDataEntity> _tmpLandDatasItem = _collectionlandDatas.get(_item);
            if (_tmpLandDatasItem == null) {
              _tmpLandDatasItem = new ArrayList<LandDataEntity>();
              _collectionlandDatas.put(_item, _tmpLandDatasItem);
            }
          }
        }
        // Rewinds to before the first row, because the key pass left the cursor past the end.
        _cursor.moveToPosition(-1);
        // Fills every list in the map in place with the matching private_land_data rows; it must
        // run after the key pass and before the lists are attached below.
        __fetchRelationshipprivateLandDataAscomXagGeomaticsRepositoryDatabaseTaskEntityLandDataEntity(_collectionlandDatas);
        final Contract _result;
        // Only the first row becomes a result; with no rows the method returns null rather than an
        // empty Contract.
        if (_cursor.moveToFirst()) {
          final ContractEntity _tmpContract;
          // ContractEntity is left null only when all eighteen columns are null; a single non-null
          // column is enough for the whole entity to be built.
          if (_cursor.isNull(_cursorIndexOfProjectType) && _cursor.isNull(_cursorIndexOfCameraType) && _cursor.isNull(_cursorIndexOfPlanningType) && _cursor.isNull(_cursorIndexOfGsd) && _cursor.isNull(_cursorIndexOfSideOverlap) && _cursor.isNull(_cursorIndexOfFrontalOverlap) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfExtendedInformation) && _cursor.isNull(_cursorIndexOfAreaSize) && _cursor.isNull(_cursorIndexOfRawData) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfAreaName) && _cursor.isNull(_cursorIndexOfUpdateAt) && _cursor.isNull(_cursorIndexOfBlockCount)) {
            _tmpContract = null;
          } else {
            // Eight fields go through the constructor and the other ten are set afterwards; gsd,
            // the overlaps and speed are read as integers and area_size as a double.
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
            final String _tmpAreaName;
            _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
            final long _tmpUpdate_At;
            _tmpUpdate_At = _cursor.getLong(_cursorIndexOfUpdateAt);
            final int _tmpBlock_count;
            _tmpBlock_count = _cursor.getInt(_cursorIndexOfBlockCount);
            _tmpContract = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpAreaName,_tmpUpdate_At,_tmpBlock_count);
            _tmpContract.setProject_type(_cursor.getInt(_cursorIndexOfProjectType));
            _tmpContract.setCamera_type(_cursor.getInt(_cursorIndexOfCameraType));
            _tmpContract.setPlanning_type(_cursor.getInt(_cursorIndexOfPlanningType));
            _tmpContract.setGsd(_cursor.getInt(_cursorIndexOfGsd));
            _tmpContract.setSide_overlap(_cursor.getInt(_cursorIndexOfSideOverlap));
            _tmpContract.setFrontal_overlap(_cursor.getInt(_cursorIndexOfFrontalOverlap));
            _tmpContract.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
            _tmpContract.setExtended_information(_cursor.getString(_cursorIndexOfExtendedInformation));
            _tmpContract.setArea_size(_cursor.getDouble(_cursorIndexOfAreaSize));
            _tmpContract.setRawData(_cursor.getString(_cursorIndexOfRawData));
          }
          // Lands are looked up by the row's own guid; a null guid, or a guid missing from the
          // map, yields a fresh empty list, so setLands never receives null.
          ArrayList<LandDataEntity> _tmpLandDatasCollection = null;
          final String _tmpGuid_1;
          if (!_cursor.isNull(_cursorIndexOfGuid)) {
            _tmpGuid_1 = _cursor.getString(_cursorIndexOfGuid);
            _tmpLandDatasCollection = _collectionlandDatas.get(_tmpGuid_1);
          }
          if (_tmpLandDatasCollection == null) {
            _tmpLandDatasCollection = new ArrayList<LandDataEntity>();
          }
          // The Contract wrapper is created even when the entity is null, so a found row always
          // gives a non-null Contract whose contract field may be null.
          _result = new Contract();
          _result.setContract(_tmpContract);
          _result.setLands(_tmpLandDatasCollection);
        } else {
          _result = null;
        }
        // Marking success before returning lets endTransaction in the outer finally commit; an
        // exception anywhere above skips this line and the transaction is rolled back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Closes the cursor and returns the statement to Room's pool; the statement must not be
        // used after release.
        _cursor.close();
        _statement.release();
      }
    } finally {
      // Runs after the cursor is closed, so the transaction always ends, even when mapping throws.
      __db.endTransaction();
    }
  }

  /**
   * Follows the same two-pass read as queryByGuid but selects by the numeric id, bound with
   * bindLong, so there is no null case; it returns null when no row has that id. The lands are
   * still keyed by the row's guid, not by its id.
   */
  @Override
  public Contract queryById(long id) {
    final String _sql = "SELECT * FROM private_contract where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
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
        final ArrayMap<String, ArrayList<LandDataEntity>> _collectionlandDatas = new ArrayMap<String, ArrayList<LandDataEntity>>();
        // As in queryByGuid, the guid of every row is registered, although only the first row is
        // used.
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfGuid)) {
            final String _item = _cursor.getString(_cursorIndexOfGuid);
            ArrayList<LandDataEntity> _tmpLandDatasItem = _collectionlandDatas.get(_item);
            if (_tmpLandDatasItem == null) {
              _tmpLandDatasItem = new ArrayList<LandDataEntity>();
              _collectionlandDatas.put(_item, _tmpLandDatasItem);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipprivateLandDataAscomXagGeomaticsRepositoryDatabaseTaskEntityLandDataEntity(_collectionlandDatas);
        final Contract _result;
        // Example: id 7 with guid g1, plus three land rows whose contract_uid is g1, yields one
        // Contract with a lands list of three entries.
        if (_cursor.moveToFirst()) {
          final ContractEntity _tmpContract;
          if (_cursor.isNull(_cursorIndexOfProjectType) && _cursor.isNull(_cursorIndexOfCameraType) && _cursor.isNull(_cursorIndexOfPlanningType) && _cursor.isNull(_cursorIndexOfGsd) && _cursor.isNull(_cursorIndexOfSideOverlap) && _cursor.isNull(_cursorIndexOfFrontalOverlap) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfExtendedInformation) && _cursor.isNull(_cursorIndexOfAreaSize) && _cursor.isNull(_cursorIndexOfRawData) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfAreaName) && _cursor.isNull(_cursorIndexOfUpdateAt) && _cursor.isNull(_cursorIndexOfBlockCount)) {
            _tmpContract = null;
          } else {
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
            final String _tmpAreaName;
            _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
            final long _tmpUpdate_At;
            _tmpUpdate_At = _cursor.getLong(_cursorIndexOfUpdateAt);
            final int _tmpBlock_count;
            _tmpBlock_count = _cursor.getInt(_cursorIndexOfBlockCount);
            _tmpContract = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpAreaName,_tmpUpdate_At,_tmpBlock_count);
            _tmpContract.setProject_type(_cursor.getInt(_cursorIndexOfProjectType));
            _tmpContract.setCamera_type(_cursor.getInt(_cursorIndexOfCameraType));
            _tmpContract.setPlanning_type(_cursor.getInt(_cursorIndexOfPlanningType));
            _tmpContract.setGsd(_cursor.getInt(_cursorIndexOfGsd));
            _tmpContract.setSide_overlap(_cursor.getInt(_cursorIndexOfSideOverlap));
            _tmpContract.setFrontal_overlap(_cursor.getInt(_cursorIndexOfFrontalOverlap));
            _tmpContract.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
            _tmpContract.setExtended_information(_cursor.getString(_cursorIndexOfExtendedInformation));
            _tmpContract.setArea_size(_cursor.getDouble(_cursorIndexOfAreaSize));
            _tmpContract.setRawData(_cursor.getString(_cursorIndexOfRawData));
          }
          ArrayList<LandDataEntity> _tmpLandDatasCollection = null;
          final String _tmpGuid_1;
          if (!_cursor.isNull(_cursorIndexOfGuid)) {
            _tmpGuid_1 = _cursor.getString(_cursorIndexOfGuid);
            _tmpLandDatasCollection = _collectionlandDatas.get(_tmpGuid_1);
          }
          if (_tmpLandDatasCollection == null) {
            _tmpLandDatasCollection = new ArrayList<LandDataEntity>();
          }
          _result = new Contract();
          _result.setContract(_tmpContract);
          _result.setLands(_tmpLandDatasCollection);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns a paging factory over all contracts, newest update_at first. The statement is acquired
   * once here and shared by every data source the factory creates.
   */
  @Override
  public DataSource.Factory<Integer, Contract> allContract() {
    final String _sql = "SELECT * FROM private_contract ORDER BY update_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Contract>() {
      @Override
      public LimitOffsetDataSource<Contract> create() {
        // Each data source watches both private_land_data and private_contract, so a change to
        // either table invalidates the loaded pages; the true argument makes it run its reads in a
        // transaction.
        return new LimitOffsetDataSource<Contract>(__db, _statement, true, new String[]{"private_land_data","private_contract"}) {
          @Override
          protected List<Contract> convertRows(Cursor cursor) {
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
            final ArrayMap<String, ArrayList<LandDataEntity>> _collectionlandDatas = new ArrayMap<String, ArrayList<LandDataEntity>>();
            // Key pass over the page cursor, starting from its current position before the first
            // row.
            while (cursor.moveToNext()) {
              if (!cursor.isNull(_cursorIndexOfGuid)) {
                final String _item = cursor.getString(_cursorIndexOfGuid);
                ArrayList<LandDataEntity> _tmpLandDatasItem = _collectionlandDatas.get(_item);
                if (_tmpLandDatasItem == null) {
                  _tmpLandDatasItem = new ArrayList<LandDataEntity>();
                  _collectionlandDatas.put(_item, _tmpLandDatasItem);
                }
              }
            }
            cursor.moveToPosition(-1);
            __fetchRelationshipprivateLandDataAscomXagGeomaticsRepositoryDatabaseTaskEntityLandDataEntity(_collectionlandDatas);
            // Sized to the page's row count; every row yields one Contract, including rows whose
            // entity is null.
            final List<Contract> _result = new ArrayList<Contract>(cursor.getCount());
            // The second pass walks the cursor in order, so the list keeps the update_at
            // descending order of the SQL.
            while (cursor.moveToNext()) {
              final Contract _item_1;
              final ContractEntity _tmpContract;
              if (cursor.isNull(_cursorIndexOfProjectType) && cursor.isNull(_cursorIndexOfCameraType) && cursor.isNull(_cursorIndexOfPlanningType) && cursor.isNull(_cursorIndexOfGsd) && cursor.isNull(_cursorIndexOfSideOverlap) && cursor.isNull(_cursorIndexOfFrontalOverlap) && cursor.isNull(_cursorIndexOfSpeed) && cursor.isNull(_cursorIndexOfExtendedInformation) && cursor.isNull(_cursorIndexOfAreaSize) && cursor.isNull(_cursorIndexOfRawData) && cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfGuid) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfAddress) && cursor.isNull(_cursorIndexOfDescription) && cursor.isNull(_cursorIndexOfAreaName) && cursor.isNull(_cursorIndexOfUpdateAt) && cursor.isNull(_cursorIndexOfBlockCount)) {
                _tmpContract = null;
              } else {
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
                final String _tmpAreaName;
                _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                final long _tmpUpdate_At;
                _tmpUpdate_At = cursor.getLong(_cursorIndexOfUpdateAt);
                final int _tmpBlock_count;
                _tmpBlock_count = cursor.getInt(_cursorIndexOfBlockCount);
                _tmpContract = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpAreaName,_tmpUpdate_At,_tmpBlock_count);
                _tmpContract.setProject_type(cursor.getInt(_cursorIndexOfProjectType));
                _tmpContract.setCamera_type(cursor.getInt(_cursorIndexOfCameraType));
                _tmpContract.setPlanning_type(cursor.getInt(_cursorIndexOfPlanningType));
                _tmpContract.setGsd(cursor.getInt(_cursorIndexOfGsd));
                _tmpContract.setSide_overlap(cursor.getInt(_cursorIndexOfSideOverlap));
                _tmpContract.setFrontal_overlap(cursor.getInt(_cursorIndexOfFrontalOverlap));
                _tmpContract.setSpeed(cursor.getInt(_cursorIndexOfSpeed));
                _tmpContract.setExtended_information(cursor.getString(_cursorIndexOfExtendedInformation));
                _tmpContract.setArea_size(cursor.getDouble(_cursorIndexOfAreaSize));
                _tmpContract.setRawData(cursor.getString(_cursorIndexOfRawData));
              }
              // Two rows with the same guid receive the same list instance from the map, so
              // changing one Contract's lands also changes the other's.
              ArrayList<LandDataEntity> _tmpLandDatasCollection = null;
              final String _tmpGuid_1;
              if (!cursor.isNull(_cursorIndexOfGuid)) {
                _tmpGuid_1 = cursor.getString(_cursorIndexOfGuid);
                _tmpLandDatasCollection = _collectionlandDatas.get(_tmpGuid_1);
              }
              if (_tmpLandDatasCollection == null) {
                _tmpLandDatasCollection = new ArrayList<LandDataEntity>();
              }
              _item_1 = new Contract();
              _item_1.setContract(_tmpContract);
              _item_1.setLands(_tmpLandDatasCollection);
              _result.add(_item_1);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns every contract whose name contains key, newest first, each with its lands, or an empty
   * list when nothing matches. The pattern is built in SQL as '%' || key || '%', so key "north"
   * becomes '%north%'. A % or _ inside key still acts as a LIKE wildcard, and SQLite's LIKE
   * ignores case for ASCII letters by default.
   */
  @Override
  public List<Contract> searchContract(String key) {
    final String _sql = "SELECT * FROM private_contract WHERE name LIKE '%' || ? || '%' ORDER BY update_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key makes the concatenation NULL, and LIKE NULL matches no row, so the result is an
    // empty list.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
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
        final ArrayMap<String, ArrayList<LandDataEntity>> _collectionlandDatas = new ArrayMap<String, ArrayList<LandDataEntity>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfGuid)) {
            final String _item = _cursor.getString(_cursorIndexOfGuid);
            ArrayList<LandDataEntity> _tmpLandDatasItem = _collectionlandDatas.get(_item);
            if (_tmpLandDatasItem == null) {
              _tmpLandDatasItem = new ArrayList<LandDataEntity>();
              _collectionlandDatas.put(_item, _tmpLandDatasItem);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipprivateLandDataAscomXagGeomaticsRepositoryDatabaseTaskEntityLandDataEntity(_collectionlandDatas);
        final List<Contract> _result = new ArrayList<Contract>(_cursor.getCount());
        // Unlike the single-row lookups, every row becomes a Contract; three matching names give
        // three Contracts in update_at order, even when they share a guid.
        while (_cursor.moveToNext()) {
          final Contract _item_1;
          final ContractEntity _tmpContract;
          if (_cursor.isNull(_cursorIndexOfProjectType) && _cursor.isNull(_cursorIndexOfCameraType) && _cursor.isNull(_cursorIndexOfPlanningType) && _cursor.isNull(_cursorIndexOfGsd) && _cursor.isNull(_cursorIndexOfSideOverlap) && _cursor.isNull(_cursorIndexOfFrontalOverlap) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfExtendedInformation) && _cursor.isNull(_cursorIndexOfAreaSize) && _cursor.isNull(_cursorIndexOfRawData) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfAreaName) && _cursor.isNull(_cursorIndexOfUpdateAt) && _cursor.isNull(_cursorIndexOfBlockCount)) {
            _tmpContract = null;
          } else {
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
            final String _tmpAreaName;
            _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
            final long _tmpUpdate_At;
            _tmpUpdate_At = _cursor.getLong(_cursorIndexOfUpdateAt);
            final int _tmpBlock_count;
            _tmpBlock_count = _cursor.getInt(_cursorIndexOfBlockCount);
            _tmpContract = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpAreaName,_tmpUpdate_At,_tmpBlock_count);
            _tmpContract.setProject_type(_cursor.getInt(_cursorIndexOfProjectType));
            _tmpContract.setCamera_type(_cursor.getInt(_cursorIndexOfCameraType));
            _tmpContract.setPlanning_type(_cursor.getInt(_cursorIndexOfPlanningType));
            _tmpContract.setGsd(_cursor.getInt(_cursorIndexOfGsd));
            _tmpContract.setSide_overlap(_cursor.getInt(_cursorIndexOfSideOverlap));
            _tmpContract.setFrontal_overlap(_cursor.getInt(_cursorIndexOfFrontalOverlap));
            _tmpContract.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
            _tmpContract.setExtended_information(_cursor.getString(_cursorIndexOfExtendedInformation));
            _tmpContract.setArea_size(_cursor.getDouble(_cursorIndexOfAreaSize));
            _tmpContract.setRawData(_cursor.getString(_cursorIndexOfRawData));
          }
          ArrayList<LandDataEntity> _tmpLandDatasCollection = null;
          final String _tmpGuid_1;
          if (!_cursor.isNull(_cursorIndexOfGuid)) {
            _tmpGuid_1 = _cursor.getString(_cursorIndexOfGuid);
            _tmpLandDatasCollection = _collectionlandDatas.get(_tmpGuid_1);
          }
          if (_tmpLandDatasCollection == null) {
            _tmpLandDatasCollection = new ArrayList<LandDataEntity>();
          }
          _item_1 = new Contract();
          _item_1.setContract(_tmpContract);
          _item_1.setLands(_tmpLandDatasCollection);
          _result.add(_item_1);
        }
        // Committed only after the whole list is built; an exception while mapping rolls back the
        // transaction and nothing is returned.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns live data that reruns the full contract query whenever private_land_data or
   * private_contract changes, and yields the whole list newest first. The statement is acquired
   * once and reused by every run of the callable.
   */
  @Override
  public LiveData<List<Contract>> getAllContracts() {
    final String _sql = "SELECT * FROM private_contract ORDER BY update_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing both tables ties invalidation to the land rows as well, since a change to them alone
    // also alters the result; the true argument marks the computation as transactional.
    return __db.getInvalidationTracker().createLiveData(new String[]{"private_land_data","private_contract"}, true, new Callable<List<Contract>>() {
      @Override
      public List<Contract> call() throws Exception {
        // Each run opens its own transaction around both the contract query and the land query.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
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
            final ArrayMap<String, ArrayList<LandDataEntity>> _collectionlandDatas = new ArrayMap<String, ArrayList<LandDataEntity>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfGuid)) {
                final String _item = _cursor.getString(_cursorIndexOfGuid);
                ArrayList<LandDataEntity> _tmpLandDatasItem = _collectionlandDatas.get(_item);
                if (_tmpLandDatasItem == null) {
                  _tmpLandDatasItem = new ArrayList<LandDataEntity>();
                  _collectionlandDatas.put(_item, _tmpLandDatasItem);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipprivateLandDataAscomXagGeomaticsRepositoryDatabaseTaskEntityLandDataEntity(_collectionlandDatas);
            final List<Contract> _result = new ArrayList<Contract>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Contract _item_1;
              final ContractEntity _tmpContract;
              // Same rule as in the other readers: the entity is built as soon as any one column
              // has a value.
              if (_cursor.isNull(_cursorIndexOfProjectType) && _cursor.isNull(_cursorIndexOfCameraType) && _cursor.isNull(_cursorIndexOfPlanningType) && _cursor.isNull(_cursorIndexOfGsd) && _cursor.isNull(_cursorIndexOfSideOverlap) && _cursor.isNull(_cursorIndexOfFrontalOverlap) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfExtendedInformation) && _cursor.isNull(_cursorIndexOfAreaSize) && _cursor.isNull(_cursorIndexOfRawData) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfAreaName) && _cursor.isNull(_cursorIndexOfUpdateAt) && _cursor.isNull(_cursorIndexOfBlockCount)) {
                _tmpContract = null;
              } else {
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
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                final long _tmpUpdate_At;
                _tmpUpdate_At = _cursor.getLong(_cursorIndexOfUpdateAt);
                final int _tmpBlock_count;
                _tmpBlock_count = _cursor.getInt(_cursorIndexOfBlockCount);
                _tmpContract = new ContractEntity(_tmpId,_tmpGuid,_tmpName,_tmpAddress,_tmpDescription,_tmpAreaName,_tmpUpdate_At,_tmpBlock_count);
                _tmpContract.setProject_type(_cursor.getInt(_cursorIndexOfProjectType));
                _tmpContract.setCamera_type(_cursor.getInt(_cursorIndexOfCameraType));
                _tmpContract.setPlanning_type(_cursor.getInt(_cursorIndexOfPlanningType));
                _tmpContract.setGsd(_cursor.getInt(_cursorIndexOfGsd));
                _tmpContract.setSide_overlap(_cursor.getInt(_cursorIndexOfSideOverlap));
                _tmpContract.setFrontal_overlap(_cursor.getInt(_cursorIndexOfFrontalOverlap));
                _tmpContract.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
                _tmpContract.setExtended_information(_cursor.getString(_cursorIndexOfExtendedInformation));
                _tmpContract.setArea_size(_cursor.getDouble(_cursorIndexOfAreaSize));
                _tmpContract.setRawData(_cursor.getString(_cursorIndexOfRawData));
              }
              ArrayList<LandDataEntity> _tmpLandDatasCollection = null;
              final String _tmpGuid_1;
              if (!_cursor.isNull(_cursorIndexOfGuid)) {
                _tmpGuid_1 = _cursor.getString(_cursorIndexOfGuid);
                _tmpLandDatasCollection = _collectionlandDatas.get(_tmpGuid_1);
              }
              if (_tmpLandDatasCollection == null) {
                _tmpLandDatasCollection = new ArrayList<LandDataEntity>();
              }
              _item_1 = new Contract();
              _item_1.setContract(_tmpContract);
              _item_1.setLands(_tmpLandDatasCollection);
              _result.add(_item_1);
            }
            // Each run commits only after its full list is built, so an exception leaves no
            // partial result.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Only the cursor is closed on each run; the statement stays acquired because later
            // runs reuse it.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the shared statement when the callable is finalized, since no single run owns it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Fills, in place, the land list of every key in _map with the private_land_data rows whose
   * contract_uid equals that key. It only appends to the existing lists and returns nothing, so
   * callers must pass the same list objects they later attach to Contracts. An empty map returns
   * at once without a query.
   */
  private void __fetchRelationshipprivateLandDataAscomXagGeomaticsRepositoryDatabaseTaskEntityLandDataEntity(
      final ArrayMap<String, ArrayList<LandDataEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Query in batches so each statement stays within SQLite's bind-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // The chunk maps hold the same list objects as _map, so rows added during each recursive
      // call end up in the caller's lists. Example: with a limit of N and 2N+5 keys, this makes
      // two calls of N keys and one of 5.
      ArrayMap<String, ArrayList<LandDataEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<LandDataEntity>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // When a chunk reaches the limit it is fetched, a new empty chunk is started and the
        // counter is reset.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipprivateLandDataAscomXagGeomaticsRepositoryDatabaseTaskEntityLandDataEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<LandDataEntity>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last partial chunk; when the key count is an exact multiple of the limit, the
      // counter is 0 here and no empty query is made.
      if(_tmpIndex > 0) {
        __fetchRelationshipprivateLandDataAscomXagGeomaticsRepositoryDatabaseTaskEntityLandDataEntity(_tmpInnerMap);
      }
      // Returns so that the single unsplit query below is never built for the oversized map.
      return;
    }
    // Builds an IN list with one placeholder per key; three keys give ... WHERE `contract_uid` IN
    // (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `guid`,`contract_uid`,`data` FROM `private_land_data` WHERE `contract_uid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per key and no others, so the placeholder count and the argument count
    // always match.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the key set's iteration order to positions 1 through the key count;
    // callers only insert non-null guids, though a null key would be bound as NULL.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Does not open a transaction of its own; in the direct reads and the live-data callable it
    // runs inside the caller's open transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 for a missing column instead of throwing; without contract_uid
      // no row can be matched to a key, so nothing is added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "contract_uid");
      if (_itemKeyIndex == -1) {
        return;
      }
      // A missing column here becomes a null field on the LandDataEntity rather than an error.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndex(_cursor, "guid");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndex(_cursor, "contract_uid");
      final int _cursorIndexOfData = CursorUtil.getColumnIndex(_cursor, "data");
      while(_cursor.moveToNext()) {
        // Rows with a null contract_uid are skipped, and so is any row whose contract_uid has no
        // list in _map.
        if (!_cursor.isNull(_itemKeyIndex)) {
          // The lookup is an exact string match against the guid keys, so each land row joins the
          // list of the contract whose guid equals its contract_uid.
          final ArrayList<LandDataEntity> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
          if (_tmpRelation != null) {
            final LandDataEntity _item_1;
            final String _tmpGuid;
            if (_cursorIndexOfGuid == -1) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final String _tmpContractUid;
            if (_cursorIndexOfContractUid == -1) {
              _tmpContractUid = null;
            } else {
              _tmpContractUid = _cursor.getString(_cursorIndexOfContractUid);
            }
            final String _tmpData;
            if (_cursorIndexOfData == -1) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            // Land rows are appended in cursor order; the query has no ORDER BY, so the order
            // within a lands list is whatever SQLite returns.
            _item_1 = new LandDataEntity(_tmpGuid,_tmpContractUid,_tmpData);
            _tmpRelation.add(_item_1);
          }
        }
      };
    } finally {
      // Closes the cursor even when the early return for a missing contract_uid column is taken.
      _cursor.close();
    }
  }
}
