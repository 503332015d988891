/*
 * Data holder for a user's grade. userGrade links a user to a grade through guid fields plus
 * status and time strings. grade describes that grade, its price and a function whose content
 * lists feature flags alongside speed and storage strings.
 */
package com.ralranix.member.bean

import com.google.gson.annotations.SerializedName

class DataServiceUserGradeInfo {

    var grade: GradeBean? = null
    var userGrade: UserGradeBean? = null

    class UserGradeBean {
        var guid: String? = null
        var type_guid: String? = null
        var grade_guid: String? = null
        var order_guid: String? = null
        var status = 0
        var expiretime: String? = null
        var created_at: String? = null
    }

    class GradeBean {
        var guid: String? = null
        var type_guid: String? = null
        var name: String? = null
        /**
         * A Double that defaults to 0.0 when unset.
         */
        var price = 0.0
        var function: FunctionBean? = null
        var status = 0

        class FunctionBean {
            var id = 0
            var name: String? = null
            var description: String? = null
            var content: ContentBean? = null

            class ContentBean {
                var obstacledetect = false
                var mapexport = false

                /**
                 * The SerializedName annotation maps the key "2dmap" to this field, because a
                 * Kotlin identifier can't begin with a digit; the next two fields use the same
                 * approach.
                 */
                @SerializedName("2dmap")
                var `_$2dmap` = false

                @SerializedName("2dmapfast")
                var `_$2dmapfast` = false

                @SerializedName("3dmap")
                var `_$3dmap` = false
                /**
                 * Speeds are held as strings, unlike the Boolean flags above them.
                 */
                var speed_2dmap: String? = null
                var speed_2dmapfast: String? = null
                var speed_3dmap: String? = null
                var mapnote = false
                var storage: String? = null
            }
        }
    }
}
