/*
 * Immutable value pairing a contract's numeric id with its guid; equality compares both.
 */
package com.ralranix.cloud.agri.model

data class SaveContractBean(val id: Int, val guid: String)
