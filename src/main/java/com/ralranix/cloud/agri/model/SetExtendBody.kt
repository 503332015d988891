/*
 * Attaches a list of key-value string extends to the item named by guid.
 */
package com.ralranix.cloud.agri.model

data class SetExtendBody(val guid: String, val extends: MutableList<Extend>) {
    data class Extend(val key: String, val value: String)
}
