// Stand-in for the unserved Matisse image picker (com.ralranix.matisse): only what this app calls.
package com.ralranix.matisse.listener

/** Told whether the picked images are sent as originals. */
fun interface OnCheckedListener {
    fun onCheck(isChecked: Boolean)
}
