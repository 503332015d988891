package com.ralranix.cloud.util.download

/**
 * Handlers are sent each state's ordinal, so changing the order of these constants changes the
 * codes.
 */
enum class DownloadStateEnum {
    INIT, // 初始状态
    DOWNLOADING, // 下载中
    PAUSE, // 下载暂停
    CANCEL, // 下载取消
    SUCCESS, // 下载成功
    ERROR // 下载失败
}
