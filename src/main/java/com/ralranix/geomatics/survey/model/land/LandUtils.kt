/*
 * Records a land parcel's survey progress as a UAV passes route waypoints. It stores the land as
 * JSON in the local database, queries the land's cloud stage, and compresses photo file names into
 * range strings. updateLandProgress works out which progress entries a waypoint completes and
 * passes them to updateProgress or updateProgressDown. Once checkProgressCompleted passes, those
 * helpers raise the local status and report the finished survey to the cloud. updateLandRawData
 * must run afterwards to persist the changes. Both file-name builders use the same run-compression
 * walk over a sorted map.
 */
package com.ralranix.geomatics.survey.model.land

import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.land.TaskFileName
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav

import java.util.ArrayList
import java.util.TreeMap

import timber.log.Timber

object LandUtils {
    /**
     * Subtracts startPointsNum from currentIndex to get a route-relative idx, then branches on
     * route type. Each branch uses route.land if set, otherwise it decodes the JSON stored under
     * route.land_uid; if neither exists it does nothing. The database and cloud work runs on the
     * calling thread.
     */
    fun updateLandProgress(route: Route, currentIndex: Int, uav: Uav) {
        Timber.d("currentWayPoint:$currentIndex")

        val idx = currentIndex - route.startPointsNum

        var land: Land? = null
        if (route.type == PlanningTypeEnum.INSPECT.ordinal) {
            if (route.inspectRouteType == Route.WAYPOINT_TYPE) {
                if (idx in 1..route.waypoints.size) {
                    // Needs idx of at least 2. For example, startPointsNum 2 and currentIndex 7
                    // give idx 5, so updateProgressDown marks keys 3, 2, 1 and 0.
                    if (idx - 2 >= 0) {
                        land = route.land
                        if (land == null) {
                            val dataBase = PrivateDB.getDatabase()
                            val landEntity = dataBase.landDataDao().queryByGuid(route.land_uid)
                            if (landEntity != null) {
                                land =
                                    JsonUtils.gson.fromJson(landEntity.data, Land::class.java)
                            }
                        }
                        // Continues only when checkRefLine returns false. photoCount is copied
                        // from the camera before the completion check, so finishSurvey reports the
                        // current image count.
                        if (land != null && land.checkRefLine(idx - 2) == false) {
                            land.photoCount = uav.cameraData.imageCount
                            updateProgressDown(land, idx - 2)
                            updateLandRawData(land)
                        }
                    }
                }
            } else {
                // Non-waypoint inspection routes only record progress once the last waypoint is
                // reached, and then mark every progress entry complete and save the land.
                if (idx == route.waypoints.size) {
                    land = route.land
                    if (land == null) {
                        val dataBase = PrivateDB.getDatabase()
                        val landEntity = dataBase.landDataDao().queryByGuid(route.land_uid)
                        if (landEntity != null) {
                            land =
                                JsonUtils.gson.fromJson(landEntity.data, Land::class.java)
                        }
                    }
                    if (land != null) {
                        land.photoCount = uav.cameraData.imageCount
                        for (key in land.progress.keys) {
                            land.progress[key] = true
                        }
                        // Every entry is already true, so updateProgress here only triggers the
                        // completion check and cloud report. An empty progress map skips that
                        // step, but the land is still saved.
                        val firstKey = land.progress.keys.firstOrNull()
                        if (firstKey != null) {
                            updateProgress(land, firstKey)
                        }
                        updateLandRawData(land)
                    }
                }
            }

        } else {
            if (idx in 1..route.waypoints.size) {
                if (idx >= 2) {
                    for (integer in 2..idx) {
                        Timber.d("point In :$integer")
                        val refline = route.waypoints[integer - 1].ref_line
                        if (refline == route.waypoints[integer - 2].ref_line) {
                            land = route.land
                            if (land == null) {
                                val dataBase = PrivateDB.getDatabase()
                                val landEntity =
                                    dataBase.landDataDao().queryByGuid(route.land_uid)
                                if (landEntity != null) {
                                    land =
                                        JsonUtils.gson.fromJson(
                                            landEntity.data,
                                            Land::class.java
                                        )
                                }
                            }
                            if (land != null && land.checkRefLine(refline) == false) {
                                land.photoCount = uav.cameraData.imageCount
                                updateProgress(land, refline)
                                updateLandRawData(land)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Overwrites the stored JSON of the row whose guid matches the land. If no such row exists,
     * nothing is written and no error is raised.
     */
    fun updateLandRawData(land: Land) {
        val landDataDao = PrivateDB.getDatabase().landDataDao()
        val landEntity = landDataDao.queryByGuid(land.guid)

        if (landEntity != null) {
            Timber.d("localStatus update mLand data land.guid=" + land.guid + " land.localStatus=" + land.localStatus)
            landEntity.data = JsonUtils.gson.toJson(land)
            PrivateDB.getDatabase().landDataDao().update(landEntity)
        }
    }

    /**
     * Returns true only if the response status is 0 and some returned item has reached
     * FLIGHT_COMPLETE or a later stage. Exceptions from the cloud call propagate to the caller.
     */
    @Throws(Exception::class)
    fun checkLandState(landUid: String): Boolean {
        val guids = ArrayList<String>()
        guids.add(landUid)
        val landState = GeoApiHelp.getLandState(guids)
        if (landState.status == 0) {
            for (item in landState.data) {
                if (item.stage >= LandCloudState.FLIGHT_COMPLETE.state) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the first item's stage when the status is 0. A non-zero status or an empty data list
     * gives -1.
     */
    @Throws(Exception::class)
    fun getLandState(landUid: String): Int {
        val guids = ArrayList<String>()
        guids.add(landUid)
        val landState = GeoApiHelp.getLandState(guids)
        if (landState.status == 0) {
            for (item in landState.data) {
                return item.stage
            }
        }
        return -1
    }

    /**
     * The three helpers below split a name at its first underscore. For "Q_0012.JPG" they give
     * prefix "Q_", number "0012" and suffix ".JPG". Number and suffix return null unless at least
     * five characters follow the underscore.
     */
    private fun getPrefix(name: String): String? {
        val len = name.length
        var index = name.indexOf("_")
        if (index != -1 && index + 1 < len) {
            index += 1
            return name.substring(0, index)
        }
        return null
    }

    private fun getSuffix(name: String): String? {
        val len = name.length
        val index = name.indexOf("_")
        if (index != -1 && index + 5 < len) {
            return name.substring(index + 5)
        }
        return null
    }

    private fun getNumber(name: String): String? {
        val len = name.length
        val index = name.indexOf("_")
        if (index != -1 && index + 5 < len) {
            return name.substring(index + 1, index + 5)
        }
        return null
    }

    /**
     * Groups names that start with the fixed literal by suffix. Each group becomes a DataBean with
     * the shared prefix, the suffix and the number runs, inside a version-1 TaskFileName
     * serialized to JSON. If no name qualifies, the result is JSON with an empty data list.
     */
    fun buildFileName2(nameList: MutableList<String>): String {
        if (nameList.isEmpty()) {
            return ""
        }

        // Set from the first name that yields a prefix and reused for every group. Later names'
        // prefixes are not compared.
        var prefix: String? = null
        val fileMap: HashMap<String, TreeMap<Int, String>> = HashMap()

        for (element in nameList) {
            if (element.startsWith("XAG")) {
                if (prefix == null) {
                    prefix = getPrefix(element)
                }
                val sufffix = getSuffix(element)
                val number = getNumber(element)?.toIntOrNull()

                // Stores the four-character text rather than the parsed Int, so leading zeros
                // survive into the output.
                if (null != prefix && sufffix != null && number != null) {
                    if (fileMap.containsKey(sufffix)) {
                        val map = fileMap[sufffix]
                        map?.put(number, getNumber(element)!!)
                    } else {
                        val treeMap: TreeMap<Int, String> = TreeMap()
                        treeMap.put(number, getNumber(element)!!)
                        fileMap.put(sufffix, treeMap)
                    }
                }
            }
        }

        val taskResult = TaskFileName()
        taskResult.version = 1

        var leafBean: TaskFileName.DataBean
        val data = arrayListOf<TaskFileName.DataBean>()

        // Group order follows HashMap iteration and is unspecified. For example, numbers "0001",
        // "0002", "0003" and "0007" produce middle ["0001-0003", "0007-0007"].
        for (entry in fileMap.entries) {
            val key = entry.key
            val value = entry.value
            val range = getRange(value)

            leafBean = TaskFileName.DataBean()
            leafBean.start = prefix
            leafBean.end = key
            leafBean.middle = range.split(",")

            data.add(leafBean)
        }

        taskResult.data = data

        return JsonUtils.gson.toJson(taskResult)
    }

    /**
     * Compares each adjacent pair of sorted keys once, with start and next taking turns holding
     * the earlier key. A gap larger than one closes the current run with "-last," and opens a new
     * one. Keys 1,2,5,6 give "v1-v2,v5-v6", and a single key 4 gives "v4-v4".
     */
    private fun getRange(fileNames: TreeMap<Int, String>): String {
        if (fileNames.isEmpty()) {
            return ""
        }
        val sbu = StringBuilder()
        var start = 0
        val keys: Set<Int> = fileNames.keys
        val iterator = keys.iterator()
        if (iterator.hasNext()) {
            start = iterator.next()
            sbu.append(fileNames[start])
        }
        if (!iterator.hasNext()) {
            sbu.append("-")
            sbu.append(fileNames[start])
        }
        var next: Int
        while (iterator.hasNext()) {
            next = iterator.next()
            if (start + 1 < next) {
                sbu.append("-")
                sbu.append(fileNames[start])
                sbu.append(",")
                sbu.append(fileNames[next])
            }
            if (iterator.hasNext()) {
                start = iterator.next()
                if (next + 1 < start) {
                    sbu.append("-")
                    sbu.append(fileNames[next])
                    sbu.append(",")
                    sbu.append(fileNames[start])
                }
                if (!iterator.hasNext()) {
                    sbu.append("-")
                    sbu.append(fileNames[start])
                }
            } else {
                val end = next
                sbu.append("-")
                sbu.append(fileNames[end])
            }
        }
        return sbu.toString()
    }

    /**
     * Keys names ending in JPG by the integer between the last underscore and the first dot, then
     * emits runs of full names in the getRange format. For example, P_1.JPG, P_2.JPG and P_4.JPG
     * give "P_1.JPG-P_2.JPG,P_4.JPG-P_4.JPG". A non-numeric middle is logged and skipped, and a
     * repeated number keeps the later name.
     */
    fun buildFileName(nameList: MutableList<String>): String {
        if (nameList.isEmpty()) {
            return ""
        }
        val tmpMap = TreeMap<Int, String>()

        for (i in 0 until nameList.size) {
            val element = nameList[i]
            if (element.endsWith("JPG")) {
                try {
                    val splitName = element.substring(
                        element.lastIndexOf("_") + 1,
                        element.indexOf(".")
                    ).toInt()
                    tmpMap[splitName] = element
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        if (tmpMap.isEmpty()) {
            return ""
        }

        val sbu = StringBuilder()

        var start = 0
        val keys: Set<Int> = tmpMap.keys
        val iterator = keys.iterator()
        if (iterator.hasNext()) {
            start = iterator.next()
            sbu.append(tmpMap[start])
        }
        if (!iterator.hasNext()) {
            sbu.append("-")
            sbu.append(tmpMap[start])
        }
        var next: Int
        while (iterator.hasNext()) {
            next = iterator.next()
            if (start + 1 < next) {
                sbu.append("-")
                sbu.append(tmpMap[start])
                sbu.append(",")
                sbu.append(tmpMap[next])
            }
            if (iterator.hasNext()) {
                start = iterator.next()
                if (next + 1 < start) {
                    sbu.append("-")
                    sbu.append(tmpMap[next])
                    sbu.append(",")
                    sbu.append(tmpMap[start])
                }
                if (!iterator.hasNext()) {
                    sbu.append("-")
                    sbu.append(tmpMap[start])
                }
            } else {
                val end = next
                sbu.append("-")
                sbu.append(tmpMap[end])
            }
        }
        return sbu.toString()
    }

    /**
     * Marks only a key that already exists. On completion, localStatus is raised to at least
     * LOCAL_SURVEY and never lowered. finishSurvey is sent on every call that finds progress
     * complete, and any exception it throws is swallowed so the caller still saves.
     */
    private fun updateProgress(land: Land, index: Int) {
        Timber.d("refline complete: $index, land.localStatus=${land.localStatus}")
        if (land.progress.keys.contains(index)) {
            land.progress[index] = true
        }
        if(land.checkProgressCompleted()){
            if(land.localStatus < LandLocalState.LOCAL_SURVEY.state){
                land.localStatus = LandLocalState.LOCAL_SURVEY.state
            }
            try {
                GeoApiHelp.finishSurvey(land.guid, land.photoCount, "")
            }catch (e: Exception){

            }
        }
    }

    /**
     * Handles completion the same way as updateProgress, but marks every existing key from index
     * down to 0. For example, index 3 marks keys 3, 2, 1 and 0.
     */
    private fun updateProgressDown(land: Land, index: Int) {
        Timber.d("refline complete: $index, land.localStatus=${land.localStatus}")
        for (idx in index downTo 0) {
            if (land.progress.keys.contains(idx)) {
                land.progress[idx] = true
            }
        }
        if(land.checkProgressCompleted()){
            if(land.localStatus < LandLocalState.LOCAL_SURVEY.state){
                land.localStatus = LandLocalState.LOCAL_SURVEY.state
            }
            try {
                GeoApiHelp.finishSurvey(land.guid, land.photoCount, "")
            }catch (e: Exception){

            }
        }
    }
}
