/*
 * Turns a numeric land cloud state into a display string from string resources. Any number that
 * matches no LandCloudState entry, or has no case in the lookup, falls back to the
 * land_state_start text.
 */
package com.ralranix.geomatics.survey.component.task.utils

import com.xa.xdk.common.Res
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.survey.R

object LandUtils {
    /**
     * The index is looked up by the value of each LandCloudState's state, not by ordinal. For
     * example, 200 gives land_state_surveyed only if some entry's state is 200. An index that
     * matches no entry, such as 5, gives land_state_start.
     */
    fun getLandCloudState(index: Int): String {
        LandCloudState.values().forEach {
            if (it.state == index)
                return getStringByState(index)
        }
        return Res.getString(R.string.land_state_start)
    }

    private fun getStringByState(state: Int): String {
        // A matched state with no case here also shows land_state_start.
        return when (state) {
            -1 -> Res.getString(R.string.land_state_start)
            -2 -> Res.getString(R.string.land_state_zip_error)
            -3 -> Res.getString(R.string.land_state_computing_error)
            -4 -> Res.getString(R.string.land_state_internal_error)
            199 -> Res.getString(R.string.land_state_start_survey)
            200 -> Res.getString(R.string.land_state_surveyed)
            201 -> Res.getString(R.string.land_state_image_processing)
            202 -> Res.getString(R.string.land_state_image_approval)
            203 -> Res.getString(R.string.land_state_approval_pass)
            204 -> Res.getString(R.string.land_state_approval_not_pass)
            else -> Res.getString(R.string.land_state_start)
        }
    }

}
