package com.ralranix.geo.xstation.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommand
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTask
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDecodeCancel
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDecodeMode
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDelete
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationCameraConfig
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationFormat
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWireless
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessConnect
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessDisConnect
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessForget
import com.ralranix.cloud.gis.XStationCameraApi
import com.ralranix.cloud.gis.model.CameraConfigBean
import com.ralranix.cloud.gis.model.CameraConfigLastBean
import com.ralranix.cloud.util.Magic
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState
import com.ralranix.cloud.util.ServiceBuilder
import com.ralranix.geo.xstation.device.XStationDataLooper
import com.ralranix.geo.xstation.device.exception.SessionException
import com.ralranix.geo.xstation.model.FlightTaskNew
import com.ralranix.geo.xstation.model.Wifi
import com.ralranix.geomatics.cloud.GeoService
import com.dorravia.support.geo.LatLng
import retrofit2.Call
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Requests of the XStation screens: flight tasks, wireless networks and storage go to the station
 * through XStationCommandApi (XStationDataLooper.api, to XStationDataLooper.endpoint) over the
 * given session; the camera configuration is read from the DPS cloud (XStationCameraApi).
 * Each station request returns its own LiveData, which gets LOADING, then SUCCESS or FAIL.
 */
class XStationViewModel : ViewModel() {

    /**
     * Station and cloud calls block, so they run here, a few at a time.
     */
    private val pool = Executors.newFixedThreadPool(3)

    private fun cameraApi(): XStationCameraApi =
        ServiceBuilder(XStationCameraApi.baseUrl).build(XStationCameraApi::class.java)

    private val cameraLastConfigVersionData = MutableLiveData<RequestResult<CameraConfigLastBean>>()
    private val cameraConfigsData = MutableLiveData<RequestResult<CameraConfigBean>>()

    /**
     * The latest camera configuration published on the DPS server. Every read starts a new query;
     * its states arrive on this one shared LiveData.
     */
    val cameraLastConfigVersion: LiveData<RequestResult<CameraConfigLastBean>>
        get() {
            cloudRequest(cameraLastConfigVersionData) { timestamp, noise, signature ->
                cameraApi().getLastCameraConfig(timestamp, noise, signature)
            }
            return cameraLastConfigVersionData
        }

    /**
     * All camera configurations on the DPS server; every read starts a new query, as above.
     */
    val cameraConfigs: LiveData<RequestResult<CameraConfigBean>>
        get() {
            cloudRequest(cameraConfigsData) { timestamp, noise, signature ->
                cameraApi().getCameraConfigs(timestamp, noise, signature)
            }
            return cameraConfigsData
        }

    /**
     * Flight tasks on the station in the given decode state (-1 for all).
     */
    fun getFlightTask(session: ISession, decodeState: Int): LiveData<RequestResult<List<FlightTaskNew>>> {
        return stationRequest(session, { true }, { reply: FlightTask ->
            reply.data.files.map { toFlightTask(it) }
        }) {
            XStationDataLooper.api.getFlightRecord(FlightTask().apply {
                addParam("state", decodeState)
            })
        }
    }

    fun cancelFlightTaskDecode(session: ISession, id: String): LiveData<RequestResult<FlightTaskDecodeCancel>> {
        return stationRequest(session, { it.success }, { it }) {
            XStationDataLooper.api.cancelRecordDecode(FlightTaskDecodeCancel().apply {
                addParam("id", id)
            })
        }
    }

    fun deleteFlightTask(session: ISession, id: String): LiveData<RequestResult<FlightTaskDelete>> {
        return stationRequest(session, { it.success }, { it }) {
            XStationDataLooper.api.deleteFlightRecord(FlightTaskDelete().apply {
                this.id = id
            })
        }
    }

    /**
     * Decodes the task again in the given mode (0 smart, 1 strong, 2 return, 3 fine return,
     * 4 skip decoding).
     */
    fun restartFlightTaskByDecodeMode(session: ISession, id: String, mode: Int): LiveData<RequestResult<FlightTaskDecodeMode>> {
        return stationRequest(session, { it.success }, { it }) {
            XStationDataLooper.api.restartFlightRecordByDecodeMode(FlightTaskDecodeMode().apply {
                addParam("id", id)
                addParam("mode", mode)
            })
        }
    }

    fun updateXStationCamera(session: ISession, cameraConfig: XStationCameraConfig): LiveData<RequestResult<XStationCameraConfig>> {
        return stationRequest(session, { it.success }, { it }) {
            XStationDataLooper.api.updateCameraConfig(cameraConfig)
        }
    }

    /**
     * Clears the station's storage: type 2 images and caches, 3 flight data as well.
     */
    fun formatXstationData(session: ISession, type: Int): LiveData<RequestResult<XStationFormat>> {
        return stationRequest(session, { it.success }, { it }) {
            XStationDataLooper.api.formatXstation(XStationFormat().apply {
                this.type = type
            })
        }
    }

    /**
     * Networks the station sees, saved ones flagged.
     */
    fun getXStationAvailableWireless(session: ISession): LiveData<RequestResult<MutableList<Wifi>>> {
        return stationRequest(session, { it.success }, { reply: XStationWireless ->
            reply.data.wirelesses.mapTo(mutableListOf()) { Wifi(it.ssid, it.password, it.isRem) }
        }) {
            XStationDataLooper.api.getXStationWireless(XStationWireless())
        }
    }

    fun connectXStationWireless(session: ISession, ssid: String, password: String): LiveData<RequestResult<XStationWirelessConnect>> {
        return stationRequest(session, { it.success }, { it }) {
            XStationDataLooper.api.connectXstationWireless(XStationWirelessConnect().apply {
                addParam("ssid", ssid)
                addParam("password", password)
            })
        }
    }

    fun disconnectXStationWireless(session: ISession): LiveData<RequestResult<XStationWirelessDisConnect>> {
        return stationRequest(session, { it.success }, { it }) {
            XStationDataLooper.api.disConnectXstationWireless(XStationWirelessDisConnect())
        }
    }

    fun forgetXStationWireless(session: ISession, ssid: String): LiveData<RequestResult<XStationWirelessForget>> {
        return stationRequest(session, { it.success }, { it }) {
            XStationDataLooper.api.forgetXstationWireless(XStationWirelessForget().apply {
                addParam("ssid", ssid)
            })
        }
    }

    override fun onCleared() {
        pool.shutdownNow()
        super.onCleared()
    }

    private fun toFlightTask(file: FlightTask.File): FlightTaskNew {
        return FlightTaskNew().apply {
            id = file.id
            taskName = file.taskName
            uuid = file.uuid
            createTime = file.createTime
            finishedTime = file.finishedTime
            state = file.state
            dataSize = file.dataSize
            fileName = file.fileName
            isCleaned = file.isCleaned
            lastWriteTime = file.lastWriteTime
            taskUpLoadTime = file.taskUpLoadTime
            // Gson may leave a missing list null despite its type.
            bounds = (file.bounds as List<FlightTask.Bound>?)?.map { LatLng(it.lat, it.lng) } ?: mutableListOf()
            cameraType = file.cameraType
            cameraMode = file.cameraMode ?: ""
            cameraVersion = file.cameraVersion ?: ""
            height = file.height
            speed = file.speed
            pixels = file.pixels ?: ""
            mode = file.mode
            modeName = file.modeName
            resolution = file.resolution
            area = file.area
            photoNum = file.photoNum ?: ""
            hasRawData = file.hasRawData
        }
    }

    /**
     * Sends one command to the station and posts its states on a new LiveData: FAIL when the call
     * throws, returns nothing or the reply is not accepted, else SUCCESS with the converted reply.
     */
    private fun <T, R> stationRequest(
        session: ISession,
        accepted: (T) -> Boolean,
        convert: (T) -> R,
        command: () -> XStationCommand<T>
    ): LiveData<RequestResult<R>> {
        val liveData = MutableLiveData<RequestResult<R>>()
        liveData.value = RequestResult(RequestState.LOADING, null)
        pool.execute {
            try {
                val reply: T? = session.call(command())
                    .setTo(XStationDataLooper.endpoint)
                    .timeout(REQUEST_TIMEOUT)
                    .retry(1)
                    .asyncCall().execute().getResult()
                when {
                    reply == null -> liveData.postValue(
                        RequestResult(RequestState.FAIL, SessionException(-1, "no reply from the station"))
                    )
                    !accepted(reply) -> liveData.postValue(
                        RequestResult(RequestState.FAIL, SessionException(-1, replyMessage(reply)))
                    )
                    else -> liveData.postValue(RequestResult(RequestState.SUCCESS, null, convert(reply)))
                }
            } catch (e: Exception) {
                liveData.postValue(RequestResult(RequestState.FAIL, e))
            }
        }
        return liveData
    }

    private fun replyMessage(reply: Any): String {
        val message = when (reply) {
            is FlightTaskDecodeCancel -> reply.message
            is FlightTaskDelete -> reply.message
            is XStationCameraConfig -> reply.message
            is XStationFormat -> reply.message
            is XStationWireless -> reply.message
            is XStationWirelessConnect -> reply.message
            is XStationWirelessDisConnect -> reply.message
            is XStationWirelessForget -> reply.message
            else -> ""
        }
        return message.ifEmpty { "the station refused the request" }
    }

    /**
     * Queries the DPS server, signed with sha1(timestamp + noise + key), into the given LiveData.
     */
    private fun <T> cloudRequest(
        liveData: MutableLiveData<RequestResult<T>>,
        call: (timestamp: Long, noise: String, signature: String) -> Call<T>
    ) {
        liveData.value = RequestResult(RequestState.LOADING, null)
        pool.execute {
            try {
                val timestamp = System.currentTimeMillis()
                val noise = UUID.randomUUID().toString().replace("-", "")
                val signature = Magic.sha1("$timestamp$noise${GeoService.config.signatureKey}")
                val response = call(timestamp, noise, signature).execute()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    liveData.postValue(RequestResult(RequestState.SUCCESS, null, body))
                } else {
                    liveData.postValue(
                        RequestResult(RequestState.FAIL, SessionException(response.code(), response.message()))
                    )
                }
            } catch (e: Exception) {
                liveData.postValue(RequestResult(RequestState.FAIL, e))
            }
        }
    }

    companion object {
        private const val REQUEST_TIMEOUT = 5000L
    }
}
