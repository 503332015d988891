package com.ralranix.nofly

/**
 * 静态配置
 */
object NoFlyConfig {
    /**
     * 打开日志
     */
    var SHOW_LOG = false

    /**
     * 使用测试环境
     */
    var DEBUG = false

    /**
     * LOG TAG
     */
    var LOG_TAG = "NoFly"

    /**
     * 周边查询半径
     */
    var SEARCH_RADIUS = 50000.0

    /**
     * 数据库文件版本
     */
    var FILE_VERSION = 1121L

}
