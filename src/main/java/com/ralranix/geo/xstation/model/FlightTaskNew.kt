package com.ralranix.geo.xstation.model

import com.dorravia.support.geo.ILatLng

class FlightTaskNew {
    var area = 0.0//面积

    var bounds: List<ILatLng> = mutableListOf()
    var createTime: Long = 0 //创建时间，时间戳
    var dataSize = 0.0 //数据大小
    var finishedTime: Long = 0 //作业完成时间，时间戳
    var hasRawData = false //保存原始数据
    var height = 0.0 //飞行高度
    var isCleaned = 0 //是否已经清理
    var lastWriteTime: Long = 0 //最后一条写入时间
    var mode = 0     //相机模式
    var resolution = 0.0 //分辨率
    var speed = 0.0 //飞行速度
    /**
     * Stored as a plain number, not as FlightTaskEnum.
     */
    var state = 0             //任务状态
    var taskUpLoadTime: Long = 0 //任务上传飞机时间，时间戳
    /**
     * Text form of the camera mode, next to the numeric mode and the nullable modeName.
     */
    var cameraMode = ""  //相机模式
    var cameraType: String? = "" //相机类型
    var cameraVersion: String = ""  //相机版本
    var fileName: String = "" //文件名
    var id: String = "" //任务id
    var modeName: String? = "" //相机模式
    var pixels: String = "" //像素
    var uuid: String = "" //飞机sn号
    var taskName: String = ""//任务名称
    /**
     * Kept as text, so it is not summed or compared numerically here.
     */
    var photoNum: String = ""
}
