/*
 * Lists vegetation index choices whose display names are read from string resources when the enum
 * is first initialized.
 */
package com.ralranix.geomatics.repository.model.camera

import com.xa.xdk.common.Res
import com.ralranix.geomatics.R

enum class VegetationIndex(var viName: String) {
    NDVI(Res.getString(R.string.surveylib_ndvi)), NDRE(Res.getString(R.string.surveylib_ndre)), GNDVI(
        Res.getString(
            R.string.surveylib_gndvi
        )
    ),
    SAVI(Res.getString(R.string.surveylib_savi)), NONE(Res.getString(R.string.surveylib_no_vegetation_index));

    companion object {
        /**
         * Matches by ordinal: 4 gives NONE, while out-of-range values such as 5 fall back to NDVI.
         */
        fun getName(index: Int): String {
            for (item in VegetationIndex.values()) {
                if (item.ordinal == index) {
                    return item.viName;
                }
            }
            return NDVI.viName
        }
    }

}
