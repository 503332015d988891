package com.ralranix.agri.common.exception

/**
 * A failure with a numeric code that callers map to their own text (e.g. 35001..35003 for the
 * RC hotspot edit steps).
 */
open class CommonException(code: Int, message: String) : XAException(code, message)
