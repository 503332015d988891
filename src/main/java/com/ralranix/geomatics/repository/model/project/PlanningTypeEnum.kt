package com.ralranix.geomatics.repository.model.project

/**
 * Ordinals are stored as plain Ints in ContractExInfo.type and contract planning_type, so
 * reordering or inserting entries changes how saved data is read.
 */
enum class PlanningTypeEnum {

    NORMAL,//大田作业
    GRID, //网格作业
    BAND,//带状作业
    INSPECT //巡检作业

}
