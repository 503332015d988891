// Stand-in for the unserved Matisse image picker (com.ralranix.matisse): only what this app calls.
package com.ralranix.matisse.listener

import android.net.Uri

/** Told the picked images: their content URIs and the local file paths they were copied to. */
fun interface OnSelectedListener {
    fun onSelected(uriList: List<Uri>, pathList: List<String>)
}
