/*
 * One row of the order list from getOrderRecordList; updated_at stays raw text.
 */
package com.ralranix.member.net.data

class OrderRecordInfo {
    var order_number: String? = null
    var name: String? = null
    var type_name: String? = null
    var total_fee: Double = 0.0
    var updated_at: String? = null
    var status: Int = 0
    //订单状态 0=待支付、1=可结算、2=已退款、3=已退款申请驳回、4=已退款申请中等待驳回

}
