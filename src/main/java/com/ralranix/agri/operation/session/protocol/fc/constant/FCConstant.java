/*
 * Groups numeric codes into nested interfaces, one per topic: INS data types, dynamic route
 * options, flight resume and task commands, switch bits, go-home settings, test-mode bits, the
 * XSense obstacle-avoid toggle and emulator status. Fields in an interface are implicitly public
 * static final and nested interfaces are implicitly static, so callers write
 * FCConstant.FlightConfig.TASK_CMD_START and so on.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface FCConstant {
    interface FCInsData {
        int SYSTEM_TYPE = 0x01;
        int INS_TYPE = 0x02;
        int GPS_TYPE = 0x03;
    }

    interface RouteDynamicOption {
        int TYPE_HEIGHT = 0x01;
        int TYPE_SPEED = 0x02;
    }

    /**
     * Resume values are declared out of numeric order: DEFAULT 0, TO_RECORD 1, SHIFT 2, TO_TARGET
     * 3, TO_LAST_POINT 4. Task commands skip 4 and 5.
     */
    interface FlightConfig {
        /**
         * 恢复参数: 断点到记录点，超过2米则使用默认;
         */
        int RESUME_PARAM_TO_RECORD = 0x01;
        /**
         * 恢复参数: 断点到设备最接近点，超过2米则使用默认;
         */
        int RESUME_PARAM_TO_LAST_POINT = 0x04;
        /**
         * 恢复参数: 断点到目标点
         */
        int RESUME_PARAM_TO_TARGET = 3;
        /**
         * 恢复参数: 飞机先移动到断点位置，再继续执行恢复动作
         */
        int RESUME_PARAM_SHIFT = 2;
        /**
         * 恢复默认
         */
        int RESUME_PARAM_DEFAULT = 0;


        /**
         * 不做任务，只是飞机启停
         */
        int TASK_CMD_IDLE = 0;
        /**
         * 起飞
         */
        int TASK_CMD_TAKEOFF = 1;
        /**
         * 降落
         */
        int TASK_CMD_LAND = 2;
        /**
         * 返航
         */
        int TASK_CMD_GOHOME = 3;

        /**
         * 作业中悬停
         */
        int TASK_CMD_HOVER = 6;

        /**
         * 开始作业
         */
        int TASK_CMD_START = 7;
        /**
         * 恢复作业
         */
        int TASK_CMD_RESUME = 8;
    }

    /**
     * Each switch is a single bit (1, 2, 4, 8, 16, 128), so several combine with bitwise OR and
     * are tested with AND; no constant here takes 32 or 64.
     */
    interface Switches {

        /**
         * RC：图传通信 = 1：清空遥控器强制图传更新;
         */
        int RC = 0x01;
        /**
         * SONAR: 雷达使能 = 2;
         */
        int SONAR_ENABLED = 0x02;
        /**
         * SONAR：雷达高度 = 4;
         */
        int SONAR_LEVEL_LO = 0x04;
        /**
         * SONAR：中级避障：雷达高度 = 8;
         */
        int SONAR_LEVEL_MI = 0x08;
        /**
         * SONAR：高级避障：雷达高度 = 16;
         */
        int SONAR_LEVEL_HI = 0x10;
        /**
         * SONAR：超级避障：雷达高度 = 128;
         */
        int SONAR_HIGH_CROP = 0x80;

    }

    /**
     * 返航配置
     */
    interface GoHomeConfig {
        /**
         * 保持
         */
        int HEAD_MODE_HOLD = 2;
        /**
         * 向前
         */
        int HEAD_MODE_FORWARD = 3;
        /**
         * 向后
         */
        int HEAD_MODE_BACKWARD = 4;
        /**
         * 智能向后
         */
        int HEAD_MODE_AUTO_BACKWARD = 1;

        /**
         * Terrain-follow mode codes off as 1 and on as 2, so 0 matches neither.
         */
        int TF_MODE_OFF = 1;
        int TF_MODE_ON = 2;

        /**
         * Flag values 1 to 3 select default, custom or takeoff.
         */
        int FLAG_DEFAULT = 1;
        int FLAG_CUSTOM = 2;
        int FLAG_TAKEOFF = 3;

    }

    /**
     * The two test-mode bits are distinct, so both can be set in one mask.
     */
    interface TestMode {
        int BIT_SBUS = 0x01;
        int BIT_LOSS_MODE = 0x02;

    }

    /**
     * XSense 避障开关
     */
    interface XSenseObstacleAvoidConfig {
        /**
         * ENABLED is 1 and DISABLED is 2, not 0, the same 1/2 coding as TF_MODE above and the
         * XSenseDebug toggles.
         */
        int ENABLED = 0x01;
        int DISABLED = 0x02;
    }

    /**
     * No status is defined for 2; READ is 3.
     */
    interface EmulatorStatus {
        int STOP = 0x00;
        int START = 0x01;
        int READ = 0x03;
    }
}
