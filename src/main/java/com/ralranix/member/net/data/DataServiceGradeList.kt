/*
 * Payload of getMemberGradeList: a nullable list of grades, each with a price and a function
 * object holding its feature set. When Gson fills these classes, any field absent from the JSON
 * keeps its default: null for strings and objects, false for flags, zero for numbers.
 */
package com.ralranix.member.net.data

import com.google.gson.annotations.SerializedName

class DataServiceGradeList {

    var lists: List<ListsBean>? = null

    class ListsBean {
        /**
         * guid : 9e4acaf6-8e2f-465c-a50a-60723c850959
         * type_guid : a9619651-c219-4df1-8fb6-e163355ce0b1
         * name : 标准版
         * price : 4.00
         * function : {"id":5,"name":"标准版","description":"拥有更多的飞机操控权限","content":{"storage":"50G","mapexport":true,"3dmap":true,"speed_3dmap":"5.0m/s","2dmap":true,"speed_2dmap":"15.0m/s","mapnote":false,"2dmapfast":false,"speed_2dmapfast":"25.0m/s","obstacledetect":false}}
         */

        var guid: String? = null
        var type_guid: String? = null
        var name: String? = null
        /**
         * Price is a Float, so a value such as 4.00 arrives as 4.0; format it before display.
         */
        var price: Float = 0.toFloat()
        var function: FunctionBean? = null

        class FunctionBean {
            /**
             * id : 5
             * name : 标准版
             * description : 拥有更多的飞机操控权限
             * content : {"storage":"50G","mapexport":true,"3dmap":true,"speed_3dmap":"5.0m/s","2dmap":true,"speed_2dmap":"15.0m/s","mapnote":false,"2dmapfast":false,"speed_2dmapfast":"25.0m/s","obstacledetect":false}
             */

            var id: Int = 0
            var name: String? = null
            var description: String? = null
            var content: ContentBean? = null

            class ContentBean {
                /**
                 * storage : 50G
                 * mapexport : true
                 * 3dmap : true
                 * speed_3dmap : 5.0m/s
                 * 2dmap : true
                 * speed_2dmap : 15.0m/s
                 * mapnote : false
                 * 2dmapfast : false
                 * speed_2dmapfast : 25.0m/s
                 * obstacledetect : false
                 */

                var storage: String? = null
                var mapexport: Boolean = false
                @SerializedName("3dmap")
                var `_$3dmap`: Boolean = false
                /**
                 * Speeds and storage stay strings with units attached, such as 5.0m/s or 50G, so
                 * callers must strip the unit before computing.
                 */
                var speed_3dmap: String? = null
                @SerializedName("2dmap")
                var `_$2dmap`: Boolean = false
                var speed_2dmap: String? = null
                var mapnote: Boolean = false
                @SerializedName("2dmapfast")
                var `_$2dmapfast`: Boolean = false
                var speed_2dmapfast: String? = null
                var obstacledetect: Boolean = false
            }
        }
    }
}
