/*
 * Parses a buffer laid out like the one XLinkHSCmdSetSendFileConfig builds. It skips the two
 * marker bytes and the zero U16, then reads two 4-byte addresses and two U16 ports into the
 * fields.
 */
package com.ralranix.geomatics.survey.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

import timber.log.Timber

class XLinkHSCmdSetSendFileResult : BufferDeserializable {

    var sourceIp: ByteArray = ByteArray(4)
    var targetIp: ByteArray = ByteArray(4)

    var sourcePort: Int = 0
    var targetPort: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        // An empty buffer leaves the defaults in place: zeroed 4-byte addresses and ports of 0.
        if (buffer.isEmpty())
            return
        Timber.d(HexString.valueOf(buffer))
        val converter = BufferConverter(buffer)
        // These three reads only move past the 4-byte header, and their values are discarded.
        converter.getU8()
        converter.getU8()
        converter.getU16()

        sourceIp = converter.getBytes(4)
        targetIp = converter.getBytes(4)
        sourcePort = converter.getU16()
        targetPort = converter.getU16()
    }

    override fun toString(): String {
        // Masking with 0xFF prints each address byte as 0 to 255, so a stored -56 shows as 200.
        val rtString = "XLinkHSCmdSetSendFileResult(sourceIp=${sourceIp.map{ it.toInt() and 0xFF}.toIntArray().contentToString()}, targetIp=${targetIp.map{ it.toInt() and 0xFF}.toIntArray().contentToString()}, sourcePort=$sourcePort, targetPort=$targetPort)"
        Timber.d(rtString)
        return rtString
    }
}
