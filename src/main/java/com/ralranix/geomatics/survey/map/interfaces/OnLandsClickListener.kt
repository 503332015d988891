/*
 * Callback given a list of lands, returning a Boolean result.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.geomatics.repository.model.land.Land

interface OnLandsClickListener {

    fun onLandsLClick(lands: List<Land>): Boolean
}
