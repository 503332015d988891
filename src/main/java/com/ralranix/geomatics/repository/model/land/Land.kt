/*
 * Holds one survey plot: its points, its planned lines in refLine1 and refLine2, a camera config,
 * and local and cloud status codes. progress maps a line index to whether that line has been
 * flown. Indices below refLine1.size stand for refLine1, and the rest stand for refLine2. The
 * progress queries read progress only up to max, the last index that counts for the planning type:
 * both lists for GRID, refLine1 otherwise. getSurveyProgress feeds getTaskProgress, and update
 * copies state from a Land with the same guid.
 */
package com.ralranix.geomatics.repository.model.land

import com.ralranix.geomatics.cloud.model.geo.SurveyTask
import com.ralranix.geomatics.repository.model.camera.CameraManager
import com.ralranix.geomatics.repository.model.camera.XCameraConfig
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.utils.LogUtils
import com.dorravia.support.geo.LatLng

/**标识一块地
 * @param contractUid 订单sid
 * @param guid 地块贴图的guid
 * @property points 地块的所有点
 * @property secret 飞行需要的密钥
 * @property config 配置参数
 */
class Land(contractUid: String, guid: String) {

    var contractUid = contractUid
    var guid = guid
    var name: String? = null

    var points: MutableList<LatLng> = ArrayList()

    //用于存储地块的作业线
    val refLine1: MutableList<RefLine> = ArrayList()
    val refLine2: MutableList<RefLine> = ArrayList()
    var secret: String? = null
    var config = XCameraConfig(CameraManager.get2000Camera())
    var startPoint = StartPointEnum.A

    //用于记录本地航线的状态
    var progress = HashMap<Int, Boolean>()
    var photoCount: Int = 0
    var cloudPhotoCount: Int = 0

    // 0: local start
    // 1: local end
    // 2: local flying
    // 3: local complete
    var localStatus = LandLocalState.LOCAL_START.state

    // 200: flight complete
    // 201: image processing
    // 202: image preview
    // 203: completed
    // 204: rejected
    // -1: not started
    // -2: unzip failed
    // -3: image processing failed
    // -4: internal error
    var cloudStatus = LandCloudState.SURVEY.state

    // 响应测绘云平台的内容
    var surveyTask: SurveyTask? = null

    //是否支持测深
    var sonarEnabled: Boolean = false
    var planingType = PlanningTypeEnum.NORMAL

    //是否支持无航线飞行
    var flightHeightEnable = false

    var projectType = ProjectTypeEnum.NORMAL


    var sonarLevel: Int = 1

    //巡检航线类型
    var inspectRouteType = Route.WAYPOINT_TYPE
    var inspectFlightHeight = 1.0
    var numberOfPhotosPerPoint = 1

    /**
     * 任务进度百分比，云端已完成测绘或本地状态非开始时为 100
     */
    fun getTaskProgress(): Int {
        val cloudStatus = this.cloudStatus
        // Reports the flown fraction only while the cloud status is outside 200–203 and the local
        // state is still LOCAL_START. For example, 3 of 5 lines flown gives 60. Any other state
        // gives 100.
        return if (cloudStatus != LandCloudState.FLIGHT_COMPLETE.state
            && cloudStatus != LandCloudState.PROGRESSING.state
            && cloudStatus != LandCloudState.IMAGE_PREVIEW.state
            && cloudStatus != LandCloudState.PASSED.state
            && localStatus == LandLocalState.LOCAL_START.state
        ) (100 * getSurveyProgress()).toInt() else 100
    }

    /**
     * 初始化进度
     */
    fun initProgress() {
        // Rebuilds progress with one false entry per line in both lists, whatever the planning
        // type, and resets both photo counts.
        val len = refLine1.size + refLine2.size
        progress.clear()
        for (i in 0 until len) {
            progress[i] = false
        }
        photoCount = 0
        cloudPhotoCount = 0
    }

    /**获取某条线的状态
     *
     */
    fun checkRefLine(index: Int): Boolean? {
        // Returns null for an index that progress does not hold.
        return progress[index];
    }


    fun findStartIndex(): Int {
        val size1 = refLine1.size
        val size2 = refLine2.size
        val len = if (planingType == PlanningTypeEnum.GRID) {
            size1 + size2
        } else {
            size1
        }
        var res = 0
        val max = len - 1
        // Returns the first unflown index up to max. If every checked line is flown, or there are
        // no lines, the result stays 0. For example, {0: true, 1: true, 2: false} gives 2.
        if (max >= 0) {
            for (index in 0 until progress.size) {
                if (progress[index] == false) {
                    res = index
                    break
                } else if (index == max) {
                    break
                }
            }
        }
        LogUtils.d("start index: $res")
        return res
    }

    fun findEndIndex(): Int {
        val size1 = refLine1.size
        val size2 = refLine2.size
        val max = (if (planingType == PlanningTypeEnum.GRID) {
            size1 + size2
        } else {
            size1
        }) - 1
        // Defaults to the last index, so with no lines the result is -1.
        var res = 0 + max

        if (max >= 0) {
            var index = 0
            while (index < progress.size) {
                // Finds the first unflown line whose next line is flown, wrapping from max back to
                // 0. With max 3, [F, F, T, T] gives 1 and [T, F, F, F] gives 3. If no line is
                // flown, max is returned.
                if (progress[index] == false && progress[
                        when {
                            index + 1 > max -> 0
                            else -> index + 1
                        }
                    ] == true
                ) {
                    res = index
                    break
                }
                if ((index) == max) break
                index++
            }
        }
        LogUtils.d("end index: $res")
        return res
    }

    /**检查飞行任务是否完整飞完
     *
     */
    fun checkProgressCompleted(): Boolean {
        val size1 = refLine1.size
        val size2 = refLine2.size
        val max = (if (planingType == PlanningTypeEnum.GRID) {
            size1 + size2
        } else {
            size1
        }) - 1
        // Returns false at the first unflown line up to max. Otherwise it returns true, including
        // when there are no lines or when progress holds fewer entries than lines.
        if (max >= 0) {
            for (index in 0 until progress.size) {
                if (progress[index] == false) {
                    return false
                }
                if (index == max) {
                    return true
                }
            }
        }
        return true
    }


    fun checkProgressUnfinished(): Boolean {
        val size1 = refLine1.size
        val size2 = refLine2.size
        val max = (if (planingType == PlanningTypeEnum.GRID) {
            size1 + size2
        } else {
            size1
        }) - 1
        if (max >= 0) {
            var v1 = false
            var v2 = false
            for (index in 0 until progress.size) {
                // Becomes true only once both a flown and an unflown line appear within 0..max. So
                // [T, F] gives true, while all-true or all-false gives false.
                if (progress[index] == false) v1 = true else v2 = true
                if (v1 && v2) return true
                if (index == max) {
                    return false
                }
            }
        }
        return false
    }


    /**v获取进度百分比
     *
     */
    fun getSurveyProgress(): Float {
        // Inspect plans divide the number of finished refLine1 lines by refLine1.size, capped at
        // 1, and give 0 when there are no lines.
        if (planingType == PlanningTypeEnum.INSPECT) {
            return if (refLine1.size > 0) (getFinishLines().size.toFloat() / refLine1.size).let {
                if (it > 1) 1f else it
            } else 0f
        }
        val size1 = refLine1.size
        val size2 = refLine2.size
        val max = (if (planingType == PlanningTypeEnum.GRID) {
            size1 + size2
        } else {
            size1
        }) - 1
        var res = 0
        if (max >= 0) {
            for (index in 0 until progress.size) {
                if (progress[index] == true) {
                    res++
                }
                if (index == max) {
                    break
                }
            }
        }
        // For example, 3 flown of 5 gives 0.6. With no lines this is 0f / 0, which is NaN.
        return res.toFloat() / (max + 1)
    }

    fun getFinishLines(): List<RefLine> {
        val res = mutableListOf<RefLine>()
        val size1 = refLine1.size
        val size2 = refLine2.size
        val max = if (planingType == PlanningTypeEnum.GRID) {
            size1 + size2 - 1
        } else size1 - 1
        if (max >= 0) {
            for (index in 0 until progress.size) {
                if (progress[index] == true) {
                    // Indices past refLine1 map into refLine2 by subtracting size1, so size1 4 and
                    // index 5 give refLine2[1]. Outside GRID, max stops before any refLine2 index.
                    if (index in refLine1.indices) {
                        res.add(refLine1[index])
                    } else {
                        val index2 = index - size1
                        if (index2 in refLine2.indices) {
                            res.add(refLine2[index2])
                        }
                    }
                }
                if (index == max) {
                    break
                }
            }
        }
        return res
    }
    fun update(land: Land) {
        // The line lists are refilled in place, but progress and config are assigned, so both
        // Lands then share those objects. name, planingType and cloudPhotoCount are not copied.
        if (this.guid == land.guid) {
            this.refLine1.clear()
            this.refLine1.addAll(land.refLine1)
            this.refLine2.clear()
            this.refLine2.addAll(land.refLine2)
            this.localStatus = land.localStatus
            this.cloudStatus = land.cloudStatus
            this.config = land.config
            this.photoCount = land.photoCount
            this.progress = land.progress
            this.startPoint = land.startPoint
            this.sonarEnabled = land.sonarEnabled
            this.surveyTask = land.surveyTask
        }
    }

    /**是否能查看复制区域
     * 所有状态>= PROGRESSING
     */
    fun canOpenCopyFragment(): Boolean {
        // True for codes 201–204. Negative error codes, FLIGHT and FLIGHT_COMPLETE give false.
        return this.cloudStatus >= LandCloudState.PROGRESSING.state
    }


}
