package com.ralranix.agri.rtkbasesetting.base

import android.util.Base64

/**
 * Kotlin's toByteArray() encodes as UTF-8. Base64.CRLF ends wrapped output lines with CR LF rather
 * than LF alone.
 */
fun String.transforBase64() : String{
    return Base64.encodeToString(this.toByteArray(),Base64.CRLF )
}

// The block is not executed.
fun catchBlock(block:()->Unit){}
