/*
 * Edit and tap callbacks for rows holding items of type T.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.adapter

interface OnItemListener<T> {
    fun onItemEdit(data: T, position: Int)
    fun onItemClick(data: T, position: Int)
}
