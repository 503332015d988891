/*
 * Runs the pairing exchange between this mobile node and one UAV as a background progress task,
 * reporting remaining milliseconds as progress and returning the pairing info the UAV answered
 * with. run first writes a pairing config to the session, points the UAV's endpoint group at its
 * mesh endpoint, then wraps a DLSPairingInfo request in a DLSMessagePack inside an XLinkHSCommand.
 * That command is broadcast in a loop until a reply arrives, the 60 s limit passes, the session
 * closes or the task stops. A valid reply has its link keys sorted by priority into a
 * DLSLinkKeyStore and saved under the UAV's serial number. start must set the pairing flag before
 * the loop runs, and onCancelled clears it to end the loop.
 */
package com.ralranix.geomatics.survey.component.device

import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.MeshManager
import com.ralranix.geomatics.survey.utils.executor.AbstractProgressTask
import com.ralranix.geomatics.utils.sp.SettingHelper
import java.util.concurrent.TimeoutException
import timber.log.Timber

class UavPairTask(
    val session: ISession,
    val uav: Uav,
    val targetChannel: Int
) : AbstractProgressTask<Int, DLSPairingInfo>() {

    /**
     * Gates the send loop: start sets it before run, a successful reply or onCancelled clears it,
     * and after the loop it decides between throwing a timeout and returning.
     */
    private var pairing = false

    @Throws(InterruptedException::class)
    override fun run(): DLSPairingInfo {
        val fcId = uav.fcId

        // A UAV without an fcId is rejected before anything is written to the session, because the
        // fcId may become the id the reply must match.
        if (fcId.isNullOrEmpty()) {
            throw RuntimeException("无飞控信息")
        }

        Thread.sleep(300)

        val mobileMeshId = UsbEndPoint(MeshManager.getMeshAddress()).address
        val pairingMask = MeshId.from("FFFFFFFF").data

        XLinkProfileUtils.writeConfig(session, 0, mobileMeshId, pairingMask)
        Timber.d("set pairing config ok")

        // default key
        val meshEndPoint = (uav.localEndpoint as EndPointGroup).let { eg ->
            eg.setDefaultByKey("mesh")

            (eg.default as DLSMeshEndPoint).apply {
                linkKeys.appKey[0] = 0x7E2L
            }
        }

        // The mask goes out as the request id and is compared with the reply's id later, so both
        // sides of the check use the same bytes: a fixed 24-hex-digit (12-byte) value when the
        // setting is on, else the fcId parsed from hex.
        val mask = if (SettingHelper.getConfigEveryWhereEnable()) {
            HexString.toBytes("FFFFFFFFFFFFFFFFFFFFFFFF")
        } else {
            HexString.toBytes(fcId)
        }

        DLSMessagePack().apply {
            type = 48
            priority = 0
            seq = 0
            version = 0

            linkKey =
                meshEndPoint.linkKeys.appKey
        }.also { msgPack ->
            val request =
                DLSPairingInfo().apply {
                    channel = targetChannel
                    meshId = MeshId.from(MeshManager.getMeshID()).data
                    id = mask
                    deviceAddress = uav.localEndpoint!!.address
                    mobileAddress = DLSMeshEndPoint(mobileMeshId).address
                    // Four link entries are requested with priorities 0x04, 0x0B, 0x14 and 0x20,
                    // the same four values the reply handler maps into the key store.
                    linkInfos.add(DLSPairingInfo.LinkInfo().apply {
                        priority = 0x04
                        linkKey[0] = 0x7E2L
                    })
                    linkInfos.add(DLSPairingInfo.LinkInfo().apply {
                        priority = 0x0B
                        linkKey[0] = 0x7E3L
                    })
                    linkInfos.add(DLSPairingInfo.LinkInfo().apply {
                        priority = 0x14
                        linkKey[0] = 0x7E4L
                    })
                    linkInfos.add(DLSPairingInfo.LinkInfo().apply {
                        priority = 0x20
                        linkKey[0] = 0x7E5L
                    })
                }

            msgPack.payload = request.getBuffer()

            // Command 128 with a RawBuffer reply type; its payload is the serialized message pack,
            // so the pairing request travels two layers deep.
            val read: XLinkHSCommand<RawBuffer> =
                XLinkHSCommand<RawBuffer>(
                    128,
                    RawBuffer::class.java
                )
                    .apply {
                        payload = msgPack.buffer
                    }

            var i = System.currentTimeMillis()
            val timeout = 60000L
            val result = DLSPairingInfo()
            var hasResult = false

            var lastTimestamp = 0L
            // Each pass sends once with no retry and a 500 ms wait to the broadcast address, so a
            // silent mesh makes about two passes per second until 60000 ms pass.
            while (System.currentTimeMillis() - i < timeout && session.isOpened && pairing && isRunning) {
                try {
                    Timber.d("pairing..." + read)

                    Timber.d(read.toString())
                    session.call(read)
                        .retry(0)
                        .timeout(500L)
                        .setTo(DLSMeshEndPoint(MeshManager.getBroadcastAddress()))
                        .execute()
                        .result
                        ?.run {
                                val msg = DLSMessagePack.from(buffer)
                                // Only the inner payload of the reply pack is parsed into result;
                                // hasResult is set after that, so a parse failure leaves it false
                                // and the loop continues.
                                result.buffer = msg.payload!!
                            hasResult = true
                        }
                } catch (e: Exception) {
                    Timber.e("pairing command error, ${e.message}")
                }

                if (hasResult) {
                    Timber.d("result=$result")

                    // Any reply whose id bytes differ from the mask ends the task with an
                    // exception rather than waiting for another reply.
                    if (!result.id.contentEquals(mask)) {
                        throw RuntimeException("配对结果不正确，设备ID不匹配")
                    }

                    if (result.linkInfos[0].linkKey[0] == 0L || result.linkInfos[0].linkKey[1]== 0L) {
                        throw RuntimeException("配对结果不正确，配对码无效")
                    }

                    val sn = uav.sn
                    if (sn.isNullOrEmpty()) {
                        throw RuntimeException("配对结果不正确，无人机序列号不能为空")
                    }

                    // Entries whose key is not exactly two values long are skipped; unknown
                    // priorities leave their store field untouched.
                    DLSLinkKeyStore().also { store ->
                        result.linkInfos.forEach { linkInfo ->
                            if (linkInfo.linkKey.size != 2) {
                                return@forEach
                            }

                            when (linkInfo.priority) {
                                0x04 -> {
                                    store.appKey = linkInfo.linkKey
                                }
                                0x0B -> {
                                    store.acbKey = linkInfo.linkKey
                                }
                                0x14 -> {
                                    store.acsKey = linkInfo.linkKey
                                }
                                0x20 -> {
                                    store.arcKey = linkInfo.linkKey
                                }
                            }
                        }

                        ProfileUtil.putObject(
                            "UAV",
                            sn,
                            "LINK_KEY",
                            store
                        )

                        // The fcId is stored per serial only when the setting is on, since the
                        // request then carried the fixed mask instead of the fcId.
                        if (SettingHelper.getConfigEveryWhereEnable()) {
                            ProfileUtil.putString("CUSTOM_UAV", sn, "FC_ID", fcId)
                        }

                        ProfileUtil.putString(
                            "UAV_LINK_KEY",
                            sn,
                            "RC_DEVICEADDR",
                            HexString.valueOf(result.deviceAddress)
                        )

                        Timber.d("${uav.name}($sn)配对成功: $result, linkkeys=$store")
                    }
                    pairing = false
                    Thread.sleep(1000)
                    return result
                } else {
                    // lastTimestamp starts at 0, so the first empty pass publishes at once; for
                    // example at 12300 ms elapsed it publishes 60000 − 12300 = 47700, then at most
                    // once per second.
                    if (System.currentTimeMillis() - lastTimestamp > 1000) {
                        lastTimestamp=System.currentTimeMillis()
                        publishProgress((timeout - (System.currentTimeMillis() - i)).toInt())
                    }
                }
            }

            // If pairing is still set, the loop ended by time, a closed session or isRunning; if
            // it was cleared by onCancelled, the empty result is returned instead.
            if (pairing) {
                throw TimeoutException()
            } else {
                return result
            }
        }
    }

    override fun onCancelled() {
        pairing = false
        isCancelled
    }

    /**
     * The flag must be set before super.start, or run's loop condition would fail on its first
     * check.
     */
    override fun start() {
        pairing = true
        super.start()
    }
}
