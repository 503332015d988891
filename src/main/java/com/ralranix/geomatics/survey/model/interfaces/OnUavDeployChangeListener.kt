/*
 * Callback with one method, onDeployPlural, which receives a Boolean flag.
 */
package com.ralranix.geomatics.survey.model.interfaces

interface OnUavDeployChangeListener {
     fun onDeployPlural(plural : Boolean)
}
