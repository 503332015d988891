/*
 * Holds the fields of a contract to be created, each starting at an empty or zero default, plus a
 * nested Range that sets its work scope.
 */
package com.ralranix.cloud.agri.model

class NewContractBody {
    class Range(
        var type: Int = 3, //自己的作业范围目前默认是3
        var targets: MutableList<String> = mutableListOf() //范围目标列表-目前为uid的list, type为3时可为空
    )

    var guid = ""
    var name = ""
    var crop = ""
    var address = ""
    var area_size = 0.0
    var unit_price = 0.0
    var range = Range()
    var description = ""
    var start_at = 0L
    var end_at = 0L
    var user_uid = ""
    var lat = 0.0
    var lng = 0.0
}
