/*
 * Collects string constants for navigation. Values starting with a slash are route paths in
 * group/page form, and values without one are keys for parameters. Paths are grouped by the
 * feature module that owns the page or provider. The class holds no logic, so changing a value
 * breaks every use of the old string.
 */
package com.ralranix.agri.common.config

/**
 * 路由管理器
 * 注意：1. 所有页面需要加注释，提供给组件化方案中其它组件查阅
 *       2. 方便通过IDE的引用查询功能快速找到路径对应的代码
 */
class NavConst {

    /**
     * Members are const vals in a companion, so they are compile-time constants usable directly as
     * annotation arguments.
     */
    companion object {
/////////////////////////////////////////
// network endPoint
/////////////////////////////////////////
        const val ENDPOINT = "ENDPOINT"

/////////////////////////////////////////
// xag_auth 主模块 //
///////////////////////////////////////////
        const val AUTH_SPLASH = "/auth/splash" // 闪屏
        const val AUTH_LOGIN = "/auth/login" // 登陆页
        const val AUTH_RELOGIN = "/auth/reLogin" // 重新登录
        const val AUTH_TEAM_MANAGER = "/auth/teamManage" // 团队管理

/////////////////////////////////////////
// xag_operation 作业组件模块 //
///////////////////////////////////////////
        const val OPERATION = "/operation/home" // 组件入口页
        const val OPERATION_DEBUG = "/operation/debug" // 调试页
        const val OPERATION_RECORDS = "/operation/record" // 作业记录
        /**
         * Although listed with the operation pages, this path belongs to the xstation group.
         */
        const val xstationHome = "/xstation/home" // 飞手站-(代码集成)
        const val ROVER_HOME = "/rover/home" // RTK-rover模式
        const val ROVER_SETTINGS = "/rover/settings" // RTK-rover-settings
        const val OPERATION_LINK_UPGRADE = "/operation/link/upgrade" // link升級
        const val OPERATION_SETTING = "/operation/setting" // 作業：設置＆遙測

        /**
         * Distinct from discovery further down, which points into the geosurvey group.
         */
        const val OPERATION_DISCOVERY = "/operation/discovery" // 作業：發現
// IProvider-provider 标记此方法是模块中对外提供的方法

        const val DEVICE_PROVIDER = "/operation/device"
        /**
         * Holds the same path as SESSION_PROVIDER below, so both names must stay equal to reach
         * the same target.
         */
        const val GEOSURVEY_SESSION_PROVIDER = "/geosurvey/session"
        const val PROVIDER_MAP_DSM_POINT = "/operation/map/dsm/point"

/////////////////////////////////////////
// xag_statistics 统计模块 //
///////////////////////////////////////////
        const val STATISTICS_HOME = "/statistics/home" // 统计模块组件入口页


/////////////////////////////////////////
// xag_member 成员管理模块 //
///////////////////////////////////////////
        const val MOD_MEMBER = "/member/home" // 成员管理组件入口页


/////////////////////////////////////////
// xag_devices 设备管理 //
///////////////////////////////////////////
        const val DEVICES_HOME = "/devices/home" // 设备端组件入口页


/////////////////////////////////////////
// xag_uav 飞手站模块 //
///////////////////////////////////////////


        const val UAV_DEVICE_PROVIDER = "/device/uav"

/////////////////////////////////////////
// xag_geosurvey 移动站模块 //
///////////////////////////////////////////

        const val geosurveyHome = "/geosurvey/home"
        const val geosurveyHome2 = "/geosurvey/home2"
        const val geosurveyLinkUpgrade = "/geosurvey/link/upgrade"    //geo_survey_link_upgrade
        const val discovery = "/geosurvey/device/discovery"
        /**
         * Three device-provider paths exist: this geosurvey one, DEVICE_PROVIDER in the operation
         * group and UAV_DEVICE_PROVIDER under device.
         */
        const val deviceProvider = "/geosurvey/device"
        const val SESSION_PROVIDER = "/geosurvey/session"


/////////////////////////////////////////
// 地块 //
///////////////////////////////////////////

        const val MAPPING_LAND_CHOOSER = "/mapping/choose/lands"
        /**
         * Land pages use the mapping group, and the chooser path adds a choose segment before
         * lands.
         */
        const val MAPPING_LANDS = "/mapping/lands"
        const val MAPPING_EDIT_LAND = "/mapping/land/edit"
        const val MAPPING_RTKUPDATE = "/mapping/rtkupdate"


/////////////////////////////////////////
// xag_rtkbasesetting 基准站 //
///////////////////////////////////////////

    const val MOD_RTKBASESETTING = "/rtkbasesetting/home"
    /**
     * The PARAM_ values have no leading slash, so they name parameters rather than destinations.
     * The device_ keys sit beside the base-station page, and the fc_ keys carry a serial and an
     * id.
     */
    const val PARAM_RTKBASESETTING_DEVICE_SN = "device_sn"
    const val PARAM_RTKBASESETTING_DEVICE_TYPE = "device_type"
    const val PARAM_RTKBASESETTING_DEVICE_ADDRESS = "device_address"
    const val PARAM_FC_DEVICE_SN="fc_device_sn"
    const val PARAM_FC_DEVICE_ID="fc_device_id"

/////////////////////////////////////////
// xag_activation 设备激活码 //
///////////////////////////////////////////
    const val MOD_DEVICE_ACTIVATION = "/activation/home"

/////////////////////////////////////////
// log_postman //
///////////////////////////////////////////
    const val logPostMan = "/log_postman/main"

/////////////////////////////////////////
// download map tile //
///////////////////////////////////////////
    const val DOWNLOAD_MAP_TILE_ACTIVITY = "/lib_download_map_tile/DownloadMapTitleActivity"
    /**
     * Parameter keys for the tile download page all share the lib_download_map_tile_ prefix and
     * carry the minimum and maximum map level and a user identifier.
     */
    const val DOWNLOAD_MAP_TILE_MAP_MIN_LEVEL = "lib_download_map_tile_map_min_level"
    const val DOWNLOAD_MAP_TILE_MAP_MAX_LEVEL = "lib_download_map_tile_map_max_level"
    const val DOWNLOAD_MAP_TILE_USER_GUID = "lib_download_map_tile_user_guid"


    }
}
