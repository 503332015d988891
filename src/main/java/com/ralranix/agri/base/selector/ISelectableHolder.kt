package com.ralranix.agri.base.selector

interface ISelectableHolder {

    var isSelectable: Boolean

    var isActivated: Boolean

    /**
     * Zero-based or otherwise, the index is read-only here; implementers own where it comes from.
     */
    val position: Int
}
