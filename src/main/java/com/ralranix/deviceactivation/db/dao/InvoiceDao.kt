/*
 * Room access to invoice_table: loading all rows, a bulk insert that replaces rows whose primary
 * key already exists, and deleting by invoiceGuid. The load suspends, while the insert and delete
 * are blocking calls.
 */
package com.ralranix.deviceactivation.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.deviceactivation.network.bean.InvoiceBean

@Dao
interface InvoiceDao {
    @Query("SELECT * FROM invoice_table")
    suspend fun loadAllInvoices(): Array<InvoiceBean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInvoices(invoices: List<InvoiceBean>)

    @Query("DELETE FROM invoice_table WHERE invoiceGuid =:invoiceGuid")
    fun deleteInvoice(invoiceGuid: String)
}
