/*
 * Payload of GeoApi's distribution call: completion totals and a nullable task list with
 * coordinates.
 */
package com.ralranix.member.net.data

class DataDistributionResult {

    var completeAmount: Int = 0
    var completeArea: Double = 0.toDouble()
    var tasks: List<TasksBean>? = null

    class TasksBean {

        var name: String? = null
        var uuid: String? = null
        var location_x: Double = 0.toDouble()
        var location_y: Double = 0.toDouble()
        /**
         * Creation time stays raw text; nothing here parses it.
         */
        var createTime :String?=null
    }
}
