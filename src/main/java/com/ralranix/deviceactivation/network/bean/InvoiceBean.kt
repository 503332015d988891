/*
 * Describes an invoice header and carries it both into Room, through the entity annotations, and
 * across Android components as a Parcelable. Room stores st_img through ListStringConverters as
 * JSON text, while the Parcel carries it as a native string list. writeToParcel and CREATOR must
 * keep one field order, because values are read back positionally.
 */
package com.ralranix.deviceactivation.network.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

/**
 * An invoice header of the user; also the row of InvoiceDao's invoice_table, keyed by invoiceGuid,
 * with st_img kept as one JSON text column.
 */
@Entity(tableName = "invoice_table")
@TypeConverters(ListStringConverters::class)
class InvoiceBean(
    @PrimaryKey @ColumnInfo(name = "invoiceGuid") var guid: String,//guid
    var bank_account: String = "",//银行账号
    var bank_name: String = "",//开户行名称
    var company_address: String = "",//公司地址
    var company_phone: String = "",//公司电话
    var default: Boolean = false,//是否默认
    var enable: Int = 0,//是否开启
    var header: String = "",//抬头
    var invoice_type: Int = 0,//发票类型（0 普通发票）
    var st_img: List<String> = ArrayList(),//营业执照图片
    var taxpayer_no: String = ""//纳税人识别号
) : Parcelable {

    /**
     * Sets text fields, guid included, to "unknown", default to false, numbers to 0 and st_img to
     * an empty list, so every instance made this way has the key "unknown".
     */
    constructor() : this("unknown", "unknown", "unknown", "unknown", "unknown", false, 0, "unknown", 0, ArrayList(), "unknown")

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(bank_account)
        parcel.writeString(bank_name)
        parcel.writeString(company_address)
        parcel.writeString(company_phone)
        // default goes out as 1 or 0, and readInt() != 0 restores it.
        parcel.writeInt(if (default) 1 else 0)
        parcel.writeInt(enable)
        parcel.writeString(header)
        parcel.writeInt(invoice_type)
        // Pairs with createStringArrayList in the reader, which gives back an ArrayList.
        parcel.writeStringList(st_img)
        parcel.writeString(taxpayer_no)
    }

    fun isOrdinaryInvoice() = invoice_type == 0

    /**
     * Naming the companion CREATOR makes it the static CREATOR field the framework reads; its
     * arguments follow the write order.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceBean {
            return InvoiceBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<InvoiceBean?> {
            return arrayOfNulls(size)
        }
    }
}
