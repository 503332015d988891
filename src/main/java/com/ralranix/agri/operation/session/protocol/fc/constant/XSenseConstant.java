/*
 * Codes used with the XSense commands: object types for collections, calibration control actions,
 * status values reported by the module, and debug options for LED, obstacle avoidance and
 * recording.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface XSenseConstant {

    /**
     * Object types 1 and 2 tell boundaries apart from obstacles within a collection.
     */
    interface Collection {
        /**
         * 边界类型的对象
         */
        int OBJECT_TYPE_BOUNDARY = 1;

        /**
         * 避障类型的对象
         */
        int OBJECT_TYPE_OBSTACLE = 2;
    }

    /**
     * 标定控制相关
     */
    interface Calibration {
        /**
         * Calibration actions skip 3 and 4, so START_AUTO is 5.
         */
        int STOP = 0;
        int START = 1;
        int STATUS = 2;
        int START_AUTO = 5;
    }

    /**
     * XSense状态信息
     */
    interface XSenseStatus {
        /**
         * 系统正常
         */
        int SYSTEM_OK = 1;
        /**
         * 需要标定
         */
        int NEED_CALIBRATE = 2;
        /**
         * 相机图像异常
         */
        int IMAGE_ABNORMAL = 3;
        /**
         * 光线异常
         */
        int LIGHT_ABNORMAL = 4;

        /**
         * 相机过热
         */
        int HIGH_TEMP = 5;

        /**
         * 打开相机失败
         */
        int OPEN_CAMERA_ERROR = 6;

        /**
         * 采集照片缓存空间不足
         */
        int DISK_SPACE_LESS = 7;

        /**
         * 请求重启固件升级
         */
        int BOOT_UPGRADE_START = 8;

        /**
         * 固件升级完成
         */
        int BOOT_UPGRADE_END = 9;
    }

    /**
     * Xsense 测试参数
     */
    interface XSenseDebug {

        /**
         * LED and obstacle toggles use 1 for on and 2 for off, so 0 is not a valid toggle. The
         * DEBUG_ recording codes start at 0 for stop and skip 1.
         */
        int LED_OFF = 2;
        int LED_ON = 1;
        /**
         * 关闭障碍物躲避功能
         */
        int OBSTACLE_OFF = 2;
        /**
         * 打开障碍物躲避功能
         */
        int OBSTACLE_ON = 1;

        /**
         * 停止录制
         */
        int DEBUG_STOP = 0x00;
        /**
         * 录制图像
         */
        int DEBUG_MODE_REC = 0x02;
        /**
         * 录制图像与姿态
         */
        int DEBUG_MODE_REC_WITH_ATTI = 0x03;
        /**
         * 重启应用模块
         */
        int DEBUG_MODE_RESET = 0x04;
        /**
         *  获取当前找到的多边形之间的距离信息
         */
        int DEBUG_DISTANCE = 0x05;

    }
}
