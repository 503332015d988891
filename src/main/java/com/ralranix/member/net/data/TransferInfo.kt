/*
 * Result type of CloudApi.transferDiscountCard; holds only the nullable transfer_guid.
 */
package com.ralranix.member.net.data

/**转让会员券请求会后返回的数据格式*/
class TransferInfo {
    var transfer_guid: String? = null
    /*
    * transfer_guid//转让guid，用于其他人领取
    * */
}
