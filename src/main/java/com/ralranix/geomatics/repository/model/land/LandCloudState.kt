/*
 * Pairs each cloud order status with the integer code that Land keeps in cloudStatus, plus a
 * label. Error states use negative codes.
 */
package com.ralranix.geomatics.repository.model.land

/*
 * 测绘云平台订单状态值
 * */
enum class LandCloudState(index: Int, str: String) {
    FLIGHT(199, "开始航测"),
    FLIGHT_COMPLETE(200, "测绘完成"),
    PROGRESSING(201, "影像处理中"),
    IMAGE_PREVIEW (202, "影像预览"),
    PASSED(203, "任务完成"),
    NOT_PASSED(204, "审核不通过"),
    SURVEY(-1, "待测绘"),
    UNZIP_ERROR(-2, "解压失败"),
    IMAGE_ERROR(-3, "解算失败"),
    INTERNAL_ERROR(-4, "内部错误");

    var state: Int = index
        internal set

    var description: String = str
        internal set
}
