/*
 * Wraps GeoApi's Retrofit calls so that Java callers get a plain blocking result. Each method
 * takes the client from GeoService.getApi(), which rebuilds it when the configured base URL has
 * changed. It then runs the call synchronously through result(). Objects and lists are serialized
 * by one shared Gson into a JSON request body. Simple values pass straight through as the GeoApi
 * method's own parameters.
 */
package com.ralranix.geomatics.cloud

import com.google.gson.Gson
import com.ralranix.geomatics.cloud.model.geo.ElevationBean
import com.ralranix.geomatics.cloud.model.geo.FlightParameter
import com.ralranix.geomatics.cloud.model.geo.GeoApiResult
import com.ralranix.geomatics.cloud.model.geo.LandStage
import com.ralranix.geomatics.cloud.model.geo.LandStateMap
import com.ralranix.geomatics.cloud.model.geo.Locations
import com.ralranix.geomatics.cloud.model.geo.SecretResult
import com.ralranix.geomatics.cloud.model.geo.SurveyTask
import com.ralranix.geomatics.cloud.model.geo.UploadToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.HttpException

/**
 * Blocking calls of the geo service (GeoService.getApi()) about a land's survey task. Each returns
 * the reply, whose status the caller checks (0 is success); an HTTP error or a missing body throws
 * retrofit2.HttpException. Call them off the main thread.
 */
object GeoApiHelp {

    /**
     * Made once and used to serialize every request body.
     */
    private val gson = Gson()
    /**
     * The content type given to every JSON body built by json().
     */
    private val JSON = "application/json; charset=UTF-8".toMediaTypeOrNull()

    /**
     * Serializes any value into a JSON request body; for example, listOf("a", "b") becomes
     * ["a","b"].
     */
    private fun json(value: Any): RequestBody = gson.toJson(value).toRequestBody(JSON)

    /**
     * Runs on the calling thread. In Retrofit a non-2xx reply has a null body, so such a reply
     * throws HttpException with the response, and so does a 2xx reply with no body. Network
     * failures come out as the IOException that execute() throws.
     */
    private fun <T> Call<GeoApiResult<T>>.result(): GeoApiResult<T> {
        val response = execute()
        return response.body() ?: throw HttpException(response)
    }

    /**
     * Cloud stages of the given lands (task uuids), sent as a JSON array.
     */
    @JvmStatic
    fun getLandState(taskUuids: List<String>): GeoApiResult<List<LandStage>> =
        GeoService.getApi().getLandState(json(taskUuids)).result()

    /**
     * Reports a land's flight as done, with its photo count.
     */
    @JvmStatic
    fun finishSurvey(taskName: String, totalPicture: Int, fileName: String): GeoApiResult<Any> =
        GeoService.getApi().finishSurvey(taskName, totalPicture, fileName).result()

    /**
     * Sets the cloud stage of several lands at once.
     */
    @JvmStatic
    fun multiFinishSurvey(states: List<LandStateMap>): GeoApiResult<Any> =
        GeoService.getApi().syncLandState(json(states)).result()

    /**
     * The flight parameters the service holds for one task uuid, which is passed as the call's
     * argument.
     */
    @JvmStatic
    fun getFlightParameter(taskUUID: String): GeoApiResult<FlightParameter> =
        GeoService.getApi().getFlightParameter(taskUUID).result()

    /**
     * Tells the service a land's survey starts, with its survey configuration.
     */
    @JvmStatic
    fun startSurvey(surveyTask: SurveyTask?): GeoApiResult<Any> {
        // A null task is rejected before any request is made.
        val task = surveyTask ?: throw IllegalArgumentException("no survey task")
        return GeoService.getApi().startSurvey(json(task)).result()
    }

    /**
     * Upload credentials for one file of a task.
     */
    @JvmStatic
    fun getToken(key: String, dataType: Int, sourceType: Int): GeoApiResult<UploadToken> =
        GeoService.getApi().getToken(key, dataType, sourceType).result()

    /**
     * Reports that a file's upload has finished. fileSize is a String and is passed on as given.
     */
    @JvmStatic
    fun uploadCompleteNotice(taskName: String, fileName: String, fileSize: String, filePictureTotal: Int): GeoApiResult<Any> =
        GeoService.getApi().uploadCompleteNotice(taskName, fileName, fileSize, filePictureTotal).result()

    /**
     * Moves a task back to the given stage (LandCloudState).
     */
    @JvmStatic
    fun resetTask(taskName: String?, userGuid: String, taskUUID: String, esStageValue: Int?): GeoApiResult<Any> =
        GeoService.getApi().resetTask(taskName ?: "", userGuid, taskUUID, esStageValue).result()

    /**
     * Elevations for the points in locations, sent as a single JSON body and returned as one
     * ElevationBean per point.
     */
    @JvmStatic
    fun getElevation(locations: Locations): GeoApiResult<List<ElevationBean>> =
        GeoService.getApi().getElevation(json(locations)).result()

    /**
     * The key that encrypts a land's task data.
     */
    @JvmStatic
    fun getSecret(taskUUID: String): GeoApiResult<SecretResult> =
        GeoService.getApi().getSecret(taskUUID).result()
}
