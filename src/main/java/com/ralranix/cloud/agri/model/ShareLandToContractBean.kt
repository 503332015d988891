/*
 * Immutable value pairing a guid with a numeric id, compared by value.
 */
package com.ralranix.cloud.agri.model

data class ShareLandToContractBean(val guid: String, val id: Int)
