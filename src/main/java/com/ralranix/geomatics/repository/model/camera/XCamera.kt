/*
 * Describes a camera's name, type, optics, sensor size and image resolution, with nested enums
 * that map numeric codes to names, pixel formats, route modes and statuses. Setting pixelMode also
 * rewrites pixelWidth and pixelHeight, so those two fields follow the mode unless they are
 * assigned afterwards. clone copies every field in an order that keeps the source resolution
 * intact.
 */
package com.ralranix.geomatics.repository.model.camera

class XCamera {
    /** 名称  */
    var name: String? = null
    /** 类型  */
    var type = 0
    /** 焦距 mm */
    var focalLength = 0f
    /** 传感尺寸-宽 mm  */
    var sensorWidth = 0f
    /** 传感尺寸-高 mm  */
    var sensorHeight = 0f
    /** 分辨率-宽  */
    var pixelWidth = 0
    /** 分辨率-高  */
    var pixelHeight = 0
    /**
     * The initializer writes the backing field without running the setter, so a new XCamera has
     * pixelMode 1 but pixelWidth and pixelHeight still 0. Each later assignment runs the setter: 2
     * gives 4864x3648, 3 gives 4096x2160, and any value outside 1 to 3, for example 0, gives
     * 4000x3000.
     */
    var pixelMode = PIXEL_MODE.MODE_1.mode
        set(id) {
            field = id
            when (id) {
                1 -> {
                    pixelWidth = 5472
                    pixelHeight = 3648
                }

                2 -> {
                    pixelWidth = 4864
                    pixelHeight = 3648
                }

                3 -> {
                    pixelWidth = 4096
                    pixelHeight = 2160
                }
                else -> {
                    pixelWidth = 4000
                    pixelHeight = 3000
                }
            }
        }

    /**
     * Several entries share a cameraName, so the name alone does not identify the type; getName
     * looks up by index and returns "Unknown" for codes not listed, such as 0x0B.
     */
    enum class CAMERA_TYPE(var index: Int, var cameraName: String) {
        UNKNOWN(0x00, "Unknown"),  // 未知型号
        XCAM_1200S(0x01, "XCAM 1200S"), XCAM_1200MS(0x02, "XCAM 1200MS"),  //多光谱
        XCAM_1600S(0x03, "XCAM 1600S"), XCAM_2000S(0x04, "XCAM 2000S"), XCAM_2000DC02(
            0x05,
            "XCAM 2000S"
        ),  // 双相机D(前后结构相机)
        XCAM_2000UC02(0x06, "XCAM 2000S"),  // 双相机U(上下结构相机)
        XCAM_SC2000_MULTI_D(0x07, "XCAM SC2000 MULTI"),  // 镜千四光谱相机D
        XCAM_SC2000_MULTI_U(0x08, "XCAM SC2000 MULTI"),  // 镜千四光谱相机U
        XCAM_SC2000_GIMBAL_D(0x09, "XCAM SC2000 GIMBAL"),  // 镜千吊舱相机D
        XCAM_SC2000_GIMBAL_U(0x0A, "XCAM SC2000 GIMBAL");

        companion object {
            fun getName(index: Int): String {
                for (cameraType in CAMERA_TYPE.values()) {
                    if (cameraType.index == index) {
                        return cameraType.cameraName
                    }
                }
                return UNKNOWN.cameraName
            }
        }
    }

    /**
     * Only modes 1 and 2 are listed, while the pixelMode setter also handles 3 and others;
     * getPixel and getRate return MODE_1 values for any unlisted mode, so mode 3 reports 5472x3648
     * and 3:2.
     */
    enum class PIXEL_MODE(var mode: Int, var pixel: String, var rate: String) {
        MODE_1(1, "5472x3648", "3:2"), MODE_2(2, "4864x3648", "4:3");

        companion object {
            fun getPixel(index: Int): String {
                for (pixelMode in PIXEL_MODE.values()) {
                    if (pixelMode.mode == index) {
                        return pixelMode.pixel
                    }
                }
                return MODE_1.pixel
            }

            fun getRate(index: Int): String {
                for (pixelMode in PIXEL_MODE.values()) {
                    if (pixelMode.mode == index) {
                        return pixelMode.rate
                    }
                }
                return MODE_1.rate
            }
        }
    }

    enum class ROUTE_MODE(var index: Int, var desc: String) {
        UNDEFINE_ERROR(0x00, "未知"),  // 未知
        CAMERA_NOT_ROUTER(0x80, "待机模式"),  // 待机
        CAMERA_ROUTER(0x81, "航线模式"),  // 航线模式
        CAMERA_POINT(0x82, "航点模式"),  // 航点模式
        CAMERA_HOVER(0x83, "悬停拍照模式");

        companion object {
            /**
             * Compares the raw code against 0x80, the index of CAMERA_NOT_ROUTER.
             */
            fun checkStanbyMode(index: Int): Boolean {
                return index == 0x80
            }
        }
    }

    enum class CAMERA_STATUS(var desc: String) {
        OFF("关机"),  // 相机关机
        ON("开机"),  // 相机开机
        WRITE_READY("写入就绪"),  // 写入就绪
        CAMERA_OFFLINE("离线"),  // 离线
        BUSY_WRITING("正在写入"),  // 正在写入
        STORAGE_FULL("存储区满"),  // 存储区满
        SENSOR_ERROR("sensor错误"),  // sensor错误
        CAMERA_ERROR("相机错误"),  // 相机错误
        STORAGE_ERROR("存储器错误"),  // 存储器错误
        SEND_FILE_ERROR("传输文件出错"),  // 传输文件出错
        INDEX_ERROR("未知");         // 未知错误


        companion object {
            /**
             * True only for 1, which is the ordinal of ON in this enum.
             */
            fun check(index: Int): Boolean {
                return index == 1
            }
        }
    } // 相机状态

    override fun toString(): String {
        return ("Camera{" + "mName='" + name + '\''.toString() + ", mType=" + type
                + ", mFocalLength=" + focalLength + ", mSensorWidth=" + sensorWidth + ", mSensorHeight="
                + sensorHeight + ", mPixelWidth=" + pixelWidth + ", mPixelHeight=" + pixelHeight
                + ", mPixelMode=" + pixelMode + '}'.toString())
    }

    /**
     * pixelMode is assigned before the width and height because its setter overwrites them;
     * copying them afterwards keeps values set directly on the source, such as 1234x567, instead
     * of the mode defaults.
     */
    fun clone(): XCamera {
        val camera = XCamera()
        camera.name = name
        camera.type = type
        camera.focalLength = focalLength
        camera.sensorHeight = sensorHeight
        camera.sensorWidth = sensorWidth
        camera.pixelMode = pixelMode
        camera.pixelHeight = pixelHeight
        camera.pixelWidth = pixelWidth
        return camera
    }
}
