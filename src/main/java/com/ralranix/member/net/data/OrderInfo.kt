/*
 * Order returned by CloudApi.createOrder: guid, order number and total fee.
 */
package com.ralranix.member.net.data

class OrderInfo {
    var guid: String? = null
    var order_number: String? = null
    var total_fee: Float = 0.0f
}
