/*
 * Mutable request for an AI recognition task, holding user identity, an extent string and a type
 * code chosen from the three constants.
 */
package com.ralranix.cloud.gis.model

class AiTaskRequestBean {
    companion object{
        /**
         * 种树
         */
        const val RECOGNITION_TYPE_TREE = "tree"

        /**
         * 茶园
         */
        const val RECOGNITION_TYPE_TEA_GARDEN = "teaGarden"

        /**
         * 地理信息识别(土地)
         */
        const val RECOGNITION_TYPE_LAND = "land"
    }

    var userUuid: String? = null
    var userName: String? = null
    /**
     * Holds the land code unless a caller sets another type.
     */
    var recognitionType: String = RECOGNITION_TYPE_LAND
    var extent: String? = null

}
