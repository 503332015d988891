/*
 * Callback pair, onOpen and onClose, neither taking any arguments.
 */
package com.ralranix.geomatics.survey.model.interfaces

interface OnUavDashBoardOpenListener {
    fun onOpen()
    fun onClose()
}
