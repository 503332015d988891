/*
 * Legacy contract settings: planning type ordinal defaulting to NORMAL, overlaps 70, GSD 50.
 */
package com.ralranix.geomatics.repository.model.project

class ContractExInfo {

    //航线类型(航线作业类型)
    var type: Int = PlanningTypeEnum.NORMAL.ordinal
    //航向重叠率
    var hor: Int = 70
    //旁向重叠率
    var ver: Int = 70
    //GSD
    var gsd: Int = 50

}
