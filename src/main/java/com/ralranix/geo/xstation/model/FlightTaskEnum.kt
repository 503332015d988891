package com.ralranix.geo.xstation.model

/**
 * Filters and task state rely on this declaration order if ordinals are stored.
 */
enum class FlightTaskEnum {
    ALL,      //全部
    WAITING,  //等待执行,飞行前
    RUNNING,  //开始作业,开始飞行,
    FINISH,
    CANCEL,   //中止
    FAIL      //失败,
}
