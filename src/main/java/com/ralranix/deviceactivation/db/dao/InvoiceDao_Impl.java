/*
 * Persists invoice records in the Room table invoices for InvoiceDao: a list is written in one
 * blocking transaction, one record is deleted by guid, and all records are loaded through a
 * coroutine suspend call. The st_img list has no column type of its own, so one shared
 * ListStringConverters instance turns it into a string on insert and back into a list on load.
 * Inserts and the delete reuse statements compiled once in the constructor. The load instead
 * acquires a pooled query on each call and releases it once the cursor has been read.
 */
package com.ralranix.deviceactivation.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.deviceactivation.network.bean.InvoiceBean;
import com.ralranix.deviceactivation.network.bean.ListStringConverters;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class InvoiceDao_Impl implements InvoiceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InvoiceBean> __insertionAdapterOfInvoiceBean;

  /**
   * Shared by bind and loadAllInvoices, so stored st_img text is parsed by the same converter that
   * produced it.
   */
  private final ListStringConverters __listStringConverters = new ListStringConverters();

  /**
   * Compiled delete statement reused across calls; each acquire must be paired with a release, as
   * deleteInvoice does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteInvoice;

  public InvoiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means an invoice that conflicts with a stored row on a key replaces that
    // row, so inserting an updated invoice again overwrites it.
    this.__insertionAdapterOfInvoiceBean = new EntityInsertionAdapter<InvoiceBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `invoices` (`guid`,`bank_account`,`bank_name`,`company_address`,`company_phone`,`enable`,`header`,`invoice_type`,`st_img`,`taxpayer_no`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InvoiceBean value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        if (value.getBank_account() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBank_account());
        }
        if (value.getBank_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBank_name());
        }
        if (value.getCompany_address() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCompany_address());
        }
        if (value.getCompany_phone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCompany_phone());
        }
        stmt.bindLong(6, value.getEnable());
        if (value.getHeader() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHeader());
        }
        stmt.bindLong(8, value.getInvoice_type());
        final String _tmp;
        // The list is turned into one string first; the null check below applies to the
        // converter's result, not to the list itself.
        _tmp = __listStringConverters.objectToString(value.getSt_img());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        if (value.getTaxpayer_no() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTaxpayer_no());
        }
      }
    };
    this.__preparedStmtOfDeleteInvoice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM invoices  Where guid =?";
        return _query;
      }
    };
  }

  @Override
  public void insertInvoices(List<InvoiceBean> invoiceBeans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All invoices are written in one transaction, so if any insert throws, endTransaction rolls
      // back the whole batch.
      __insertionAdapterOfInvoiceBean.insert(invoiceBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteInvoice(final String guid) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction begins; the release in finally returns it for
    // reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInvoice.acquire();
    int _argIndex = 1;
    // A null guid binds SQL NULL, and since guid = NULL is never true in SQL, no row is deleted.
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so a guid with no matching row is not treated as
      // an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInvoice.release(_stmt);
    }
  }

  @Override
  public Object loadAllInvoices(Continuation<? super InvoiceBean[]> continuation) {
    final String _sql = "SELECT * FROM invoices";
    // Zero arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs on Room's executor without a transaction; the suspended caller resumes with the array.
    return CoroutinesRoom.execute(__db, false, new Callable<InvoiceBean[]>() {
      @Override
      public InvoiceBean[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once before the loop; a missing column throws
          // instead of returning -1.
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfBankAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_account");
          final int _cursorIndexOfBankName = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_name");
          final int _cursorIndexOfCompanyAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "company_address");
          final int _cursorIndexOfCompanyPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "company_phone");
          final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
          final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
          final int _cursorIndexOfInvoiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_type");
          final int _cursorIndexOfStImg = CursorUtil.getColumnIndexOrThrow(_cursor, "st_img");
          final int _cursorIndexOfTaxpayerNo = CursorUtil.getColumnIndexOrThrow(_cursor, "taxpayer_no");
          // One slot per row; an empty table yields a zero-length array.
          final InvoiceBean[] _result = new InvoiceBean[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final InvoiceBean _item;
            // Built with the no-arg constructor, then filled through one setter per column.
            _item = new InvoiceBean();
            final String _tmpGuid;
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            _item.setGuid(_tmpGuid);
            final String _tmpBank_account;
            _tmpBank_account = _cursor.getString(_cursorIndexOfBankAccount);
            _item.setBank_account(_tmpBank_account);
            final String _tmpBank_name;
            _tmpBank_name = _cursor.getString(_cursorIndexOfBankName);
            _item.setBank_name(_tmpBank_name);
            final String _tmpCompany_address;
            _tmpCompany_address = _cursor.getString(_cursorIndexOfCompanyAddress);
            _item.setCompany_address(_tmpCompany_address);
            final String _tmpCompany_phone;
            _tmpCompany_phone = _cursor.getString(_cursorIndexOfCompanyPhone);
            _item.setCompany_phone(_tmpCompany_phone);
            final int _tmpEnable;
            // getInt yields 0 when enable or invoice_type holds NULL.
            _tmpEnable = _cursor.getInt(_cursorIndexOfEnable);
            _item.setEnable(_tmpEnable);
            final String _tmpHeader;
            _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
            _item.setHeader(_tmpHeader);
            final int _tmpInvoice_type;
            _tmpInvoice_type = _cursor.getInt(_cursorIndexOfInvoiceType);
            _item.setInvoice_type(_tmpInvoice_type);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStImg);
            final List<String> _tmpSt_img;
            // The stored text goes back through the shared converter to rebuild the image list.
            _tmpSt_img = __listStringConverters.stringToObject(_tmp);
            _item.setSt_img(_tmpSt_img);
            final String _tmpTaxpayer_no;
            _tmpTaxpayer_no = _cursor.getString(_cursorIndexOfTaxpayerNo);
            _item.setTaxpayer_no(_tmpTaxpayer_no);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // The cursor is closed before the query returns to the pool, and both happen even if
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
