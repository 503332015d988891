/*
 * Parses a diagnostic reply of 28 consecutive 32-bit values, in the same order the fields are
 * declared. All are read unsigned except the two RSSI values, which are signed. Each is held in a
 * long so that unsigned values keep their full range. toString prints a subset of them for
 * logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class XLinkStatusResult implements BufferDeserializable {

    /**
     * Declaration order mirrors the order setBuffer reads from the wire; keep both in step when
     * adding a value.
     */
    public long EepromReadError;
    public long EepromWriteError;
    public long RadioGetConfigError;
    public long RadioSetConfigError;
    public long RadioUpdateState;
    public long RadioInitState;
    public long RadioPairingInfoError;
    public long RadioPairingState;
    public long RadioReceivedCount;
    public long RadioSourceError;
    public long RadioSendError;
    /**
     * Read with getS32, so a negative reading keeps its sign.
     */
    public long RadioRssiValue;
    public long FcGetDataError;
    public long FcPairingState;
    public long MutexWaitError;
    public long XlinkGetDataError;
    public long XfdtInitState;
    public long XfdtGetNetTimeError;
    public long XfdtCmpNetTimeError;
    public long XfdtGetGatewayInfoError;
    public long XfdtMessageReceivedCount;
    public long XfdtMessageSendError;
    public long XfdtMessageReceivedError;
    public long XfdtUpdateLocationError;
    public long XfdtDataPointSendError;
    public long XfdtNetworkState;
    /**
     * Signed like RadioRssiValue.
     */
    public long XfdtRssiValue;
    public long XfdtSubscribeTableError;

    @Override
    public String toString() {
        // Leaves out EepromReadError, EepromWriteError, RadioGetConfigError, RadioSetConfigError,
        // RadioPairingInfoError, RadioSendError, FcGetDataError, MutexWaitError and
        // XlinkGetDataError.
        return "Result{" +
                ", RadioUpdateState=" + RadioUpdateState +
                ", RadioInitState=" + RadioInitState +
                ", RadioPairingState=" + RadioPairingState +
                ", RadioReceivedCount=" + RadioReceivedCount +
                ", RadioSourceError=" + RadioSourceError +
                ", RadioRssiValue=" + RadioRssiValue +
                ", FcPairingState=" + FcPairingState +
                ", XfdtInitState=" + XfdtInitState +
                ", XfdtGetNetTimeError=" + XfdtGetNetTimeError +
                ", XfdtCmpNetTimeError=" + XfdtCmpNetTimeError +
                ", XfdtGetGatewayInfoError=" + XfdtGetGatewayInfoError +
                ", XfdtMessageReceivedCount=" + XfdtMessageReceivedCount +
                ", XfdtMessageSendError=" + XfdtMessageSendError +
                ", XfdtMessageReceivedError=" + XfdtMessageReceivedError +
                ", XfdtUpdateLocationError=" + XfdtUpdateLocationError +
                ", XfdtDataPointSendError=" + XfdtDataPointSendError +
                ", XfdtNetworkState=" + XfdtNetworkState +
                ", XfdtRssiValue=" + XfdtRssiValue +
                ", XfdtSubscribeTableError=" + XfdtSubscribeTableError +
                '}';
    }

    @Override
    public void setBuffer(byte[] buffer) {
        if (null == buffer) {
            return;
        }
        // 28 values of 4 bytes make 112, the minimum accepted. A shorter buffer or null leaves
        // every field as it was, and bytes past 112 are ignored.
        if (buffer.length < 112) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        // Each read advances the converter by 4 bytes, so a value's position is its index times 4,
        // e.g. RadioRssiValue, the twelfth, starts at byte 44.
        this.EepromReadError = converter.getU32();
        this.EepromWriteError = converter.getU32();
        this.RadioGetConfigError = converter.getU32();
        this.RadioSetConfigError = converter.getU32();
        this.RadioUpdateState = converter.getU32();
        this.RadioInitState = converter.getU32();
        this.RadioPairingInfoError = converter.getU32();
        this.RadioPairingState = converter.getU32();
        this.RadioReceivedCount = converter.getU32();
        this.RadioSourceError = converter.getU32();
        this.RadioSendError = converter.getU32();
        // The only signed read in the Radio group; the values around it are unsigned.
        this.RadioRssiValue = converter.getS32();
        this.FcGetDataError = converter.getU32();
        this.FcPairingState = converter.getU32();
        this.MutexWaitError = converter.getU32();
        this.XlinkGetDataError = converter.getU32();
        // The Xfdt block starts at byte 64, after 16 values.
        this.XfdtInitState = converter.getU32();
        this.XfdtGetNetTimeError = converter.getU32();
        this.XfdtCmpNetTimeError = converter.getU32();
        this.XfdtGetGatewayInfoError = converter.getU32();
        this.XfdtMessageReceivedCount = converter.getU32();
        this.XfdtMessageSendError = converter.getU32();
        this.XfdtMessageReceivedError = converter.getU32();
        this.XfdtUpdateLocationError = converter.getU32();
        this.XfdtDataPointSendError = converter.getU32();
        this.XfdtNetworkState = converter.getU32();
        // The second signed read, at byte 104, leaving XfdtSubscribeTableError as the last 4
        // bytes.
        this.XfdtRssiValue = converter.getS32();
        this.XfdtSubscribeTableError = converter.getU32();
    }
}
