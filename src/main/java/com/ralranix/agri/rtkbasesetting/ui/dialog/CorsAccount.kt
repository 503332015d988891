/*
 * Holds optional host, port, username and password strings, all null by default.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

data class CorsAccount(
    var host: String? = null,
    var port: String? = null,
    var username: String? = null,
    var password: String? = null
)
