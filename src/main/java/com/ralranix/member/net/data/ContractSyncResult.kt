/*
 * Sync response: updated contracts with a position, plus deleted identifier strings.
 */
package com.ralranix.member.net.data

class ContractSyncResult {
    class Data {
        var items: List<CsContract>? = null
        var position: Long = 0
    }

    var update: Data? = null
    var delete: List<String>? = null
}
