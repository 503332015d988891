/*
 * Lists image uploading modes, each pairing a numeric type, 1 through 7, with a Chinese
 * description.
 */
package com.ralranix.geomatics.repository.model.camera

enum class ImageUploadingMode(var type: Int, var descripte: String) {

    UAV(1, "飞机上传"), APP(2, "APP上传"), SDCARD(3, "仅保存SD卡"), XSTATION_1_2(4, "照片1/2降采样传XStation解算"), XSTATION_1_4(
        5,
        "照片1/4降采样传XStation解算"
    ),
    CLOUD_1_2(6, "照片1/2降采样传云端解算"), CLOUD_1_4(7, "照片1/4降采样传云端解算")

}
