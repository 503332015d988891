package com.ralranix.member.net.data

import com.ralranix.geomatics.cloud.model.cloud.CsBlock
import java.util.ArrayList

/**
 * Contract from the server. Numeric fields default to 0 and nullable ones to null when a key is
 * missing.
 */
class CsContract {

    var guid: String? = null
    var id: Long = 0L                           // 合同ID
    var name: String? = null                    // 合同名称
    var address: String? = null                 // 合同地址
    var description: String? = null            // 合同描述
    var update_at: Long = 0L                    // 合同更新时间 时间戳到毫秒
    var start_time: Long = 0L                   // 合同开始时间 时间戳到毫秒
    var end_time: Long = 0L                     // 合同结束时间 时间戳到毫秒
    var block_count: Int = 0                    // 合同拥有的作业区块数量
    var project_type: Int = 0                   // 合同作业项目类型 0:植保 1:植保和测绘 ...
    var camera_type: Int = 0                    // 合同作业相机类型 0:可见光 1:红外光
    var planning_type: Int = 0                  // 合同作业规划类型 0:幅宽式 1:网格式
    var gsd: Int = 0                            // 合同规划的相机GSD单位:厘米
    var side_overlap: Int = 0                   // 合同规划的旁向重叠率 单位:整型 : 50%-80%
    var frontal_overlap: Int = 0                // 合同规划的航向重叠率 单位:整型 : 50%-80%
    /**
     * Speed of 50 means 5.0 m/s.
     */
    var speed: Int = 0                          // 合同规划的航线速度 规划使用的飞行速度 单位0.1m/s
    var extended_information: String? = null    // 额外信息 预留字段 正常为空
    /**
     * Defaults to an empty list, yet a JSON null from Gson can still leave it null.
     */
    var bound: List<CsPoint> = ArrayList()      // 合同范围
    var blocks: List<CsBlock>? = null           // 合同的作业区块
}
