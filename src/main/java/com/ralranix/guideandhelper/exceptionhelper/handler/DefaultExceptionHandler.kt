/*
 * Holds a fixed catalogue of troubleshooting entries for aircraft, camera, data-link, positioning,
 * battery and data-processing problems, and finds the entry that matches a DefaultException. When
 * the object is first accessed, each CODE_ property takes the next value of the shared counter
 * BaseExceptionCode.CODE_DEFAULT_EXCEPTION. The init block then fills solutionList with one
 * Solution per code, built from a heading, the code as a string, a symptom text and an ordered
 * list of remedy steps. getSolution finds an entry through getSolutionIndex, which scans the list
 * for an entry whose code string equals the exception's code. Initialisers run in source order, so
 * the codes must stay above the list, and the list above the init block.
 */
package com.ralranix.guideandhelper.exceptionhelper.handler

import com.blankj.utilcode.util.LogUtils
import com.xa.xdk.common.Res
import com.ralranix.geomatics.survey.R
import com.ralranix.guideandhelper.exceptionhelper.exception.BaseExceptionCode
import com.ralranix.guideandhelper.exceptionhelper.exception.DefaultException
import com.ralranix.guideandhelper.exceptionhelper.model.Solution

import java.util.ArrayList
import java.util.LinkedList

/**
 * As a Kotlin object it is initialised once, on first access, so every code and every entry exists
 * before either lookup method can run.
 */
object DefaultExceptionHandler : IExceptionHandler {

    //极侠和P系列异同点
    val CODE_DIFFENERCES_OF_P = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    /**
     * This code is numbered second, but its entry is added fifth in init, so list positions and
     * code values do not follow the same order.
     */
    val CODE_UPLOAD_FAILED_MAGNETIC = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //航线上传失败
    val CODE_UPLOAD_FAILED_CAMERA = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    /**
     * The three upload-failure codes share the route_upload_error heading in init and differ only
     * in code and symptom text.
     */
    val CODE_UPLOAD_FAILED_LATITUDE = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    val CODE_UPLOAD_FAILED_AREA = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //数传与信号
    val CODE_DIGITAL_OFFLINE_ONAREA = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    /**
     * The signal codes sit between the two link-offline codes, while init adds the ground entry
     * before the in-air one.
     */
    val CODE_SIGNAL_WEAK_4G = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    val CODE_SIGNAL_WEAK_WIFI = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    val CODE_DIGITAL_OFFLINE_ONGROUND = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    /**
     * The entry for this code gives where log files are kept rather than a remedy.
     */
    val CODE_SDL_COPY = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //飞机搜索不到
    val CODE_FIND_UAV_FAILED = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //充电器发热严重
    val CODE_CHARGER_FEVER = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //电机异常
    val CODE_MOTOR_ABNORMAL = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //照片异常
    val CODE_PHOTO_ABNORMAL = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //相机离线（飞机上电后APP显示相机图标一直为红色）
    val CODE_CAMERA_OFFLINE_POWERON = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //相机未进入航线模式
    val CODE_CAMERA_NOT_IN_ROUTE_MODE = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //航线飞行过程中相机离线
    val CODE_CAMERA_OFFLINE_ONFLY = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //手动拍照错误
    val CODE_TAKE_PHOTO_FAILED = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    //相机存储不足
    val CODE_CAMERA_STORAGE_FULL = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    /**
     * Together with CODE_PHOTO_ABNORMAL, both SD codes get the same photo-problem heading, so only
     * the code tells these three entries apart.
     */
    val CODE_SD_PHOTO_FAILED = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    val CODE_SD_PHOTO_FAILED1 = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    //相机升级失败
    val CODE_CAMERA_UPDATE_FAILED = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    /**
     * Its symptom text is the all-zero irradiance reading after installation.
     */
    val CODE_PHOTOSENSITIVITY_0 = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    //定位与基站
    val CODE_POSITIONING_SYSTEM_OFFLINE = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    /**
     * This code and its neighbours share one positioning-and-base-station heading in init.
     */
    val CODE_CONNECT_RTK_FAILED = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    val CODE_ENTER_RTK_FAILED = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    val CODE_UAV_LOCATED_FAILED = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    /**
     * These two positioning-related codes get their own headings instead of the shared positioning
     * heading.
     */
    val CODE_UAV_TAKEOFF_DIRECTION_ERR = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    val CODE_UAV_LOCATION_DATA_ERR = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    val CODE_DATA_DEAL_FAILED = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION
    /**
     * This is the last code, so a code appended below it takes the next counter value without
     * shifting any existing one.
     */
    val CODE_MELTED_PLUG = ++BaseExceptionCode.CODE_DEFAULT_EXCEPTION

    /**
     * It must stay declared above init because Kotlin runs initialisers and init blocks in source
     * order; below it, init would add to a list that is not yet created. Nothing here removes
     * entries, and getSolutionIndex returns positions in this list.
     */
    override var solutionList: ArrayList<Solution> = arrayListOf()

    init {
        // Each block fills its steps with apply and then passes the finished list to also as it,
        // so the steps are complete before the Solution is built. LinkedList keeps the steps in
        // the order they are added.
        LinkedList<String>().apply {
            add("飞控硬件完全一样，但是固件不一样，且不能通用；")
            add("极侠为单RTK天线+电子罗盘定位系统，因此在航向方面和p系列存在很大的不同。飞机在起飞过程中会使用罗盘作为参考航向，在受到地磁干扰的环境中需要注意罗盘的校准；")
            add("极侠的数据链路系统有图传功能，因此WiFi固件的版本一般为5开头，p系列的用户必须讲wifi固件升级到最新，否则会带来一系列通讯上的不稳定；")
            add("极侠的有效载荷为相机，相机有两路usb分别与DLS和WiFi板相连接；")
            add("P系列为模块化设计，而极侠为集成化设计。前者可通过更换模块来维修，极侠如果出现问题只能返厂维修。")
        }.also {
            // The code goes in as its decimal string, and getSolutionIndex matches on that text,
            // so this argument must stay the toString of the matching CODE_ value.
            solutionList.add(
                Solution(
                    "极侠和P系类异同点",
                    CODE_DIFFENERCES_OF_P.toString(),
                    "极侠和P系类异同点说明",
                    it
                )
            )
        }


        LinkedList<String>().apply {
            add("若相机固件版本为6.0.13，需要APP版本1.0.14或以上。")
        }.also {
            // The heading is read from a string resource once, while the object initialises; the
            // stored text does not change if the resource value would later differ.
            solutionList.add(
                Solution(
                    Res.getString(R.string.route_upload_error),
                    CODE_UPLOAD_FAILED_CAMERA.toString(),
                    "相机指令出错或相机未进入航线模式",
                    it
                )
            )
        }

        // It shares its heading with the neighbouring upload entries, so lookups must rely on the
        // code and not the heading.
        LinkedList<String>().apply {
            add("可能是因为升级了P系列的飞控固件，提供飞控ID，联系测试部门制作飞控固件升级包，升级飞控固件。")
        }.also {
            solutionList.add(
                Solution(
                    Res.getString(R.string.route_upload_error),
                    CODE_UPLOAD_FAILED_LATITUDE.toString(),
                    "提示纬度校验错误",
                    it
                )
            )
        }

        LinkedList<String>().apply {
            add("地块过小，无法规划航线，请重新规划地块。")
        }.also {
            solutionList.add(
                Solution(
                    Res.getString(R.string.route_upload_error),
                    CODE_UPLOAD_FAILED_AREA.toString(),
                    "提示“作业区域航线信息不存在！”",
                    it
                )
            )
        }

        LinkedList<String>().apply {
            add("当前位置电磁干扰严重，应更换起飞位置，远离干扰源（如高压线、工厂等），并重新校准磁罗盘。")
        }.also {
            // Added here although its code was numbered second. With the counter at N on load,
            // this entry carries code N+2 and sits at list index 4, after differences (0), camera
            // (1), latitude (2) and area (3).
            solutionList.add(
                Solution(
                    "罗盘", CODE_UPLOAD_FAILED_MAGNETIC.toString(), "" +
                            "APP提示1）磁场环境差," +
                            "2）上传航线后报自检失败，无法起飞，" +
                            "3）飞机尾灯闪黄灯", it
                )
            )
        }

        LinkedList<String>().apply {
            add("该位置手机信号也弱的话，就是信号原因，建议换另一个位置起飞；")
            add("该位置实际信号正常的话，重启飞机。")
        }.also {
            // The ground entry is added before the in-air entry, the reverse of their declaration
            // order.
            solutionList.add(
                Solution(
                    "数传链路离线", CODE_DIGITAL_OFFLINE_ONGROUND.toString(), "飞机在地面云离线", it
                )
            )
        }

        LinkedList<String>().apply {
            add("注意离线时候飞机的距离，如果超出APP中显示基站的蓝色圈外，信号可能已经微弱，此时离线是正常的；")
            add("注意背夹，基站的位置。背夹，基站建议放在较少遮挡的地方。背夹天线不可横向摆放，且不建议暴晒。")
        }.also {
            solutionList.add(
                Solution(
                    "数传链路离线", CODE_DIGITAL_OFFLINE_ONAREA.toString(), "空中数传离线", it
                )
            )
        }

        // The two signal entries share the weak-signal heading and are told apart by code and
        // symptom text.
        LinkedList<String>().apply {
            add("4G可能不在线。")
        }.also {
            solutionList.add(
                Solution(
                    "信号较差", CODE_SIGNAL_WEAK_4G.toString(), "平原地区200米高空信号比较差", it
                )
            )
        }

        LinkedList<String>().apply {
            add("周边2.4G设备较多，尽量使用5.8G通信。")
        }.also {
            solutionList.add(
                Solution(
                    "信号较差", CODE_SIGNAL_WEAK_WIFI.toString(), "WiFi信号距离短", it
                )
            )
        }

        LinkedList<String>().apply {
            add("日志文件在SD卡的DLS/log目录，以日期命名。")
        }.also {
            solutionList.add(
                Solution("通信日志", CODE_SDL_COPY.toString(), "拷贝SD卡里的DLS（通信链路）日志", it)
            )
        }

        LinkedList<String>().apply {
            // The first step is a resource string and is read at init, like the resource heading
            // below.
            add(Res.getString(R.string.refresh_available_uav_pair_list))
            add("检查背夹版本，是否需要升级，并重启飞机、背夹、APP，重新配对；")
            add("老版本飞机可以尝试使用手机热点改为2.4GHz方式连接（避开路由器较多区域）。")
        }.also {
            // Its symptom text is empty. Matching uses only the code, so lookup still finds this
            // entry.
            solutionList.add(
                Solution(
                    Res.getString(R.string.devices_discovery_pairing_failed),
                    CODE_FIND_UAV_FAILED.toString(),
                    "",
                    it
                )
            )
        }

        LinkedList<String>().apply {
            add("充电器使用时，要保证电池插牢后，操作电池开机进行充电。充电完毕后，关闭电池后拔出。充电器使用时，请保证散热条件良好，勿靠近其他热源。")
        }.also {
            solutionList.add(Solution("充电器", CODE_CHARGER_FEVER.toString(), "充电器发热严重", it))
        }

        LinkedList<String>().apply {
            add("螺旋桨在起飞前，需检查螺丝是否紧固，桨叶是否固定牢靠。检查电机是否旋转正常，是否存在卡顿等异常。如果存在卡顿现象一般是电机里面进了异物，请拆开电机清理，或者返厂维修，否则极易出现炸机事故。")
            add("请勿将电机直接置于地面，避免电机吸入金属杂物等导致电机划伤的故障情况。")
        }.also {
            solutionList.add(Solution("电机", CODE_MOTOR_ABNORMAL.toString(), "电机常见异常", it))
        }

        LinkedList<String>().apply {
            add("先排查环境问题；")
            add("通过手动拍照，听相机是否有快门动作，如无则需返厂。")
        }.also {
            solutionList.add(
                Solution(
                    "照片异常", CODE_PHOTO_ABNORMAL.toString(), "" +
                            "相机航线拍照所有照片整个画面亮度高，过曝严重；" +
                            "或相机拍照照片全黑，没有画面", it
                )
            )
        }

        LinkedList<String>().apply {
            add("未安装相机或尝试重新安装相机，再次上电大概30秒后，查看相机是否开机且显示待机模式；")
            add("尝试步骤1后极飞地理APP仍然无法显示相机在线，说明相机损坏需要返厂处理；")
            add("相机在炸机或泡水、相机发热严重等发生异常状况后，请直接返厂检修。")
        }.also {
            // This entry and the in-flight one share the camera-offline heading; their codes
            // differ.
            solutionList.add(
                Solution(
                    "相机离线",
                    CODE_CAMERA_OFFLINE_POWERON.toString(),
                    "飞机上电后极飞地理APP显示相机图标一直为红色",
                    it
                )
            )
        }

        LinkedList<String>().apply {
            add("若飞机云和数传都离线，请等待一段时间后检查相机是否会恢复在线状态；")
            add("若飞机云或数传在线，等待一段时间后相机一直离线，返航后重新上电，清除相机缓存；")
            add("若相机一直航线离线不恢复，售后返厂处理。")
        }.also {
            solutionList.add(
                Solution(
                    "相机离线", CODE_CAMERA_OFFLINE_ONFLY.toString(), "相机航线飞行过程中极飞地理APP显示相机离线", it
                )
            )
        }

        LinkedList<String>().apply {
            add("更新WIFI固件、极飞地理APP、相机固件到当前最新版本，重新尝试；")
            add("断电重新安装相机再次尝试；")
            add("相机在待机模式下，点击清除相机缓存，过30S秒后待相机显示离线后，断电重启飞机后再次尝试；")
            add("依然无法解决请返修检测。")
        }.also {
            solutionList.add(
                Solution(
                    "相机未进入航线模式",
                    CODE_CAMERA_NOT_IN_ROUTE_MODE.toString(),
                    "上传航线提示相机未进入航线模式/升级停止在50%",
                    it
                )
            )
        }

        LinkedList<String>().apply {
            add("查看相机是否离线、或降低手动拍照点击频率，手动拍照间隔限定2秒内拍一张照片。")
        }.also {
            solutionList.add(
                Solution(
                    "手动拍照错误",
                    CODE_TAKE_PHOTO_FAILED.toString(),
                    "相机待机模式手动拍照返回错误", it
                )
            )
        }

        LinkedList<String>().apply {
            add("相机待机模式下，点击清除缓存，过几秒待相机显示离线后，重启飞机。")
        }.also {
            solutionList.add(
                Solution(
                    "存储不足", CODE_CAMERA_STORAGE_FULL.toString(),
                    "极飞地理APP提示相机存储空间不足或相机清除缓存后容量不变", it
                )
            )
        }

        LinkedList<String>().apply {
            add("备份SD数据后，SD卡尝试在电脑端格式化（FAT32格式）。")
        }.also {
            // This entry and the next share the photo-problem heading, so only the code separates
            // them.
            solutionList.add(Solution("照片异常", CODE_SD_PHOTO_FAILED.toString(), "SD卡照片出现照片或文件损坏", it))
        }

        LinkedList<String>().apply {
            add("尝试通过手机拷贝方式上传照片数据；")
            add("重飞地块，飞行航线完成落地后，注意观察飞机臂两侧航灯状态，等待红灯双闪后开机再断电（红灯双闪表示传输完成，绿灯双闪表示正在传输）。")
        }.also {
            solutionList.add(
                Solution(
                    "照片异常", CODE_SD_PHOTO_FAILED1.toString(),
                    "SD卡照片数量不够或照片文件0kb、SD卡照片断截、SD卡上传照片时工具报错", it
                )
            )
        }

        LinkedList<String>().apply {
            add("确认极飞地理APP、背夹通信模块更新到最新版本；")
            add("相机在待机模式下，在极飞地理APP主界面，点击相机小图标，查看相机网络状态是否显示正常；")
            add("若相机网络正常，尝试重新在极飞地理APP升级相机固件；")
            add("若相机网络断开，飞机断电后尝试重新安装相机，再次查看相机网络状态是否正常。")
        }.also {
            solutionList.add(
                Solution(
                    "相机升级失败",
                    CODE_CAMERA_UPDATE_FAILED.toString(),
                    "相机固件用极飞地理APP升级失败、提示网络连接超时或飞行完成后拷贝照片提示相机网络断开",
                    it
                )
            )
        }

        LinkedList<String>().apply {
            add("检查光敏板固定螺丝是否锁紧，固定牢靠；")
            add("拆开模块盖板，查看模块底部灯是否亮起，若出现常亮可能存在模块损坏，需要进行更换模块；")
            add("安装模块时，应在断电情况下安装，否则易出现烧毁模块。")
        }.also {
            solutionList.add(Solution("光敏", CODE_PHOTOSENSITIVITY_0.toString(), "安装后无光敏辐照度（都为0）", it))
        }

        LinkedList<String>().apply {
            add("将飞机重新上电，检查问题是否解决；")
            add("检查APP飞控界面是否显示定位系统版本及离线字样，若有则说明定位系统在注册成功后离线，可能是定位系统固件问题，可以尝试将定位系统更新至最新固件（若非最新固件），并检查是否成功升级，仍无法解决请返厂维修；")
            add("若APP飞控界面没有显示定位系统版本及离线字样，则可能是定位系统主控硬件问题，请返厂维修。")
        }.also {
            // This is the first of four entries under the shared positioning heading.
            solutionList.add(
                Solution(
                    "定位与基站", CODE_POSITIONING_SYSTEM_OFFLINE.toString(), "飞机定位系统离线", it
                )
            )
        }

        LinkedList<String>().apply {
            add("飞机上电时，定位系统会自动尝试连接可用的云基站，若当地附近无可用的云基站时，用户手动操作将飞机连接至移动基站或其他CORS系统以获取差分数据，并检查连接后基站信息（基站名称和ID）是否与实际相符。")
        }.also {
            solutionList.add(
                Solution("定位与基站", CODE_CONNECT_RTK_FAILED.toString(),
                    "飞机无法自动连接移动基站（定位系统连接基站的逻辑）", it
                )
            )
        }

        LinkedList<String>().apply {
            add("保证飞机在室外、空旷天空的环境下进行收星，查看APP界面RTK延时数值是否处于正常数值范围（<5s），差分数据接收是否齐全；若两者均处正常状态，则考虑为当地电磁环境干扰导致，可更换地点再次尝试；若RTK延时过大，且差分数据接收不全，则考虑基站（移动基站、云基站）是否有正常播发差分数据，或者数据链路系统是否存在异常。")
        }.also {
            solutionList.add(
                Solution(
                    "定位与基站",
                    CODE_ENTER_RTK_FAILED.toString(),
                    "飞机无法进入RTK状态（定位状态一直为FLOAT或SINGLE）",
                    it
                )
            )
        }

        LinkedList<String>().apply {
            add("保证飞机在室外、空旷天空的环境下进行收星，若仍然无法定位，则考虑可能为RTK、普通GNSS及天线集成模块故障，重启飞机尝试，仍无法解决请返厂维修。")
        }.also {
            solutionList.add(
                Solution("定位与基站",
                    CODE_UAV_LOCATED_FAILED.toString(), "飞机无法定位（定位状态一直为NONE）", it
                )
            )
        }

        LinkedList<String>().apply {
            add("显示航向不对时请校准磁罗盘；")
            add("若无法校准，请更换环境后进行校准（可能环境存在较强电磁干扰）。")
        }.also {
            // Its own heading differs from the shared positioning heading, although it follows
            // those entries in the list.
            solutionList.add(
                Solution(
                    "磁罗盘",
                    CODE_UAV_TAKEOFF_DIRECTION_ERR.toString(),
                    "飞机起飞航向异常（或无法校准罗盘）",
                    it
                )
            )
        }

        LinkedList<String>().apply {
            add("飞机定位系统数据异常（定位数据不更新）；")
            add("定位系统数据异常，应该优先检查通讯上是否有问题，可以检查飞控日志上的GPSITOW数据是否出现连续不变的现象（时间不更新），若存在时间不更新的情况，则飞行过程中可能存在定位系统离线的情况；若时间正常更新，则检查定位系统数据是否有正常变化；若数据不变，则可能是飞控系统记录问题或RTK、普通GNSS及天线集成模块数据问题；若数据有变化，但与实际差异较大，则可能是RTK、普通GNSS及天线集成模块解算问题。")
        }.also {
            solutionList.add(
                Solution(
                    "定位数据异常",
                    CODE_UAV_LOCATION_DATA_ERR.toString(),
                    "飞机定位系统数据异常（定位数据不更新）", it
                )
            )
        }

        LinkedList<String>().apply {
            add("架次配置文件不正确，导致解算参数选择有误，具体又分为三种情况：①相机记录配置文件不正确，需要升级最新版相机固件、②数据上传失败，需要APP或PC上传工具正确解析配置文件并完成上传、③用户将数据从SD卡上拷贝到PC上后修改了架次文件夹名称，目前不允许修改架次文件夹名称；")
            add("照片数据不完整:APP或上传工具未将全部数据上传至云端，或者客户未将全部数据拷贝至PC上传")
            add("照片过曝、模糊、照片损坏:参考相机问题解决")
            add("照片光线过暗:客户需要再光线良好的情况下飞行，晚上或其他光线非常差的时候采集的数据不满足航测要求")
            add("在地形起伏较大区域，飞行高度不够:按照航测作业规范，测区地形起伏高差需要在1/3相对行高以内，所以，在高山等地形起伏较大区域，需要提高飞行高度或打开仿地功能")
            add("测区为大片玉米地、麦田、水面、沙漠等地面特征点非常稀少：航测数据处理的基础是飞机拍摄图片中的特征点，足够密集的特征点才能正确解算数据或达到比较好的质量，上述区域特征点非常少，不得不飞时可以选择增加飞行高度，以在单张照片中纳入更多具有明显特征的地貌;")
            add("数据重叠度不够:如：只有一条或两条航线，且航向重叠度较低,增加航向和旁向重叠度；")
            add("建筑、山、树等高程变化区域错位、拉花:使用3D飞行方式")
            add("数据解算暂停等系统异常：及时联系我们确认，我们会尽快解决")
        }.also {
            // Each step combines a cause and its remedy in one string, split by a colon, rather
            // than listing one action per step.
            solutionList.add(
                Solution("数据处理", CODE_DATA_DEAL_FAILED.toString(), "解算失败或成果质量差", it)
            )
        }

        LinkedList<String>().apply {
            add("电池插头融化和电池的使用方法有比较大的关系，在遇到电池插头融化的案例时，请按照如下步骤协助客户解决；")
            add("让客户反馈电池插头塑料融化的照片，并让客户提交售后服务单，说明质保问题，将电池发给工厂更换插头；")
            add("协助客户检查飞机端插头的刀片是否存在间距不一致，插头刀片上面是否有胶存在。出现以上任一种情形，请协助客户返厂维修；")
            add("出现问题的飞机或者电池不可以再使用，务必返厂维修；")
            add("目前我们发现正常使用过程中的电池主板温度在稳定在70度左右。请教育客户在飞行过程中注意观察电池主板温度，如果出现超过70度还在不断升温，请立即返航。并更换电池或者飞机，采用排除法查看是哪一个的问题。")
        }.also {
            // This is the last entry, so with one entry per declared code it sits at index 30.
            solutionList.add(Solution("电池插头", CODE_MELTED_PLUG.toString(), "电池插头和飞机端插头融化", it))
        }

        // This logs the final entry count, which is 31 with one entry per declared code. A
        // different number after editing means an add call or a code declaration was missed.
        LogUtils.d("DefaultExceptionHandler solutionList.size= ${solutionList.size}")
    }

    /**
     * Casts to DefaultException, so any other exception type throws ClassCastException instead of
     * returning -1. It scans linearly and compares each entry's code with the exception code's
     * toString. It returns the first matching position, or -1 when none matches or the list is
     * empty. Example: with the counter at N on load, a code of N+2 yields index 4, the magnetic
     * entry.
     */
    override fun getSolutionIndex(e: Exception): Int {
        val defaultException = e as DefaultException
        // let only names the size. The bound is read once, before the loop starts.
        solutionList.size.let {
            for (i in 0 until it) {
                // The first match wins, so if two entries ever held the same code string, the
                // later one could never be returned.
                if (solutionList[i].code == defaultException.code.toString()) {
                    return i
                }
            }
            // Reached only when no entry matched. getSolution treats any negative value as not
            // found.
            return -1
        }
    }

    /**
     * Returns null for the not-found result and otherwise the entry at that index. It inherits the
     * cast in getSolutionIndex, so an exception that is not a DefaultException still throws rather
     * than returning null.
     */
    override fun getSolution(e: Exception): Solution? {
        getSolutionIndex(e).let {
            // The check must come before indexing, because solutionList[-1] would throw
            // IndexOutOfBoundsException.
            if (it < 0) return null
            return solutionList[it]
        }
    }

}
