package com.ralranix.nofly.model

/**
 * One page of the server's no-fly area list.
 */
class NoFlyPagingResult {

    /** Areas of this page */
    var data: List<NoFlyArea>? = null

    /** Number of pages for the requested page size */
    var pageCount: Int = 0

    /** Number of areas over all pages */
    var recordCount: Int = 0

    /** Version of the server's area data */
    var version: Long = 0
}
