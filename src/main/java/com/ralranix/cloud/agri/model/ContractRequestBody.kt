/*
 * Mutable position plus a count that defaults to fifty.
 */
package com.ralranix.cloud.agri.model

data class ContractRequestBody(var position: Long, var count: Int = 50)
