/*
 * Request linking land uids to one contract uid; the list starts empty.
 */
package com.ralranix.cloud.agri.model

data class ShareToContractBody(
    val contract_uid: String,// 合同的uid
    val fields: MutableList<String> = mutableListOf()//空地uid
)
