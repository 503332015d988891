/*
 * Stand-in for a UAV on the RC's mesh, as the app's Wi-Fi link (WiFiSession) reaches it, and for
 * its survey camera's X-Link file service setting. An XLinkHS message to the mesh address of a UAV
 * added to MeshPeer (device type 1) carrying a DLS message (0x444C, type other than 0x10/0x20/0x30:
 * WiFiSession.packFCCommand) holds an FC command (cmd, toFrom, data): it is answered as the drone
 * stand-in answers it on the Emu link (DroneStub, its state and handlers, SurveyCamera's included),
 * the reply FC command in a DLS message of the same type and sequence, in an XLinkHS message from
 * that address. An XLinkHS message of packet type 2 to the camera's X-Link address 0.0.0.10 whose
 * payload is the set-send-file config (0x83 0x85, U16 0, camera IP, phone IP (both reversed), U16
 * camera port, U16 app port, U32 0: XLinkHSCmdSetSendFileConfig) is answered with the config as
 * set, from that address with packet type 2; the camera then dials the phone's IP and app port the
 * config names and serves the photos of its card (SurveyCamera.card) through CameraFilePeer.
 * MeshPeer hands it every XLinkHS message.
 */
package loopback.drone;

import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack;
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack;

import java.util.Arrays;

import loopback.camera.CameraFilePeer;

public final class MeshUav {

    /** The camera's X-Link address as the frames carry it. */
    static final byte[] CAMERA = {0, 0, 0, 10};

    private MeshUav() {
    }

    /** The reply frame to a UAV's FC command or the camera's config, or null (neither). */
    static byte[] answer(byte[] frame) {
        if (frame.length < 46 || (frame[0] & 0xFF) != 0x80) return null;
        XLinkHSMessagePack in;
        try {
            in = XLinkHSMessagePack.Companion.from(frame);
        } catch (IllegalArgumentException e) {
            return null;
        }
        byte[] p = in.getPayload();
        if (in.getPacketType() == 2 && Arrays.equals(in.getAddress(), CAMERA) && p.length >= 20
                && (p[0] & 0xFF) == 0x83 && (p[1] & 0xFF) == 0x85) {
            return camera(p);
        }
        if (p.length < 22 || (p[0] & 0xFF) != 0x4C || (p[1] & 0xFF) != 0x44 || !isUav(in.getAddress())) return null;
        DLSMessagePack dls = DLSMessagePack.Companion.from(p);
        if (dls.getType() == 0x10 || dls.getType() == 0x20 || dls.getType() == 0x30 || dls.getPayload() == null) return null;
        byte[] fc = dls.getPayload();
        byte[] emu = new byte[8 + fc.length];
        emu[0] = (byte) 0x80;
        emu[2] = (byte) fc.length;
        int sum = 0;
        for (byte b : fc) sum += b & 0xFF;
        emu[3] = (byte) sum;
        System.arraycopy(in.getAddress(), 0, emu, 4, 4);
        System.arraycopy(fc, 0, emu, 8, fc.length);
        byte[] reply = DroneStub.onFrame(emu);
        if (reply == null) return null;
        DLSMessagePack out = new DLSMessagePack();
        out.setType(dls.getType());
        out.setPriority(dls.getPriority());
        out.setSeq(dls.getSeq());
        out.setPayload(Arrays.copyOfRange(reply, 8, reply.length));
        return MeshPeer.frame(in.getAddress(), out.getBuffer());
    }

    private static boolean isUav(byte[] address) {
        for (MeshPeer.Device d : MeshPeer.devices) if (d.type == 1 && Arrays.equals(d.meshAddress, address)) return true;
        return false;
    }

    /** Takes the config, answers it as set and dials the phone from the camera. */
    private static byte[] camera(byte[] config) {
        String phone = (config[11] & 0xFF) + "." + (config[10] & 0xFF) + "." + (config[9] & 0xFF) + "." + (config[8] & 0xFF);
        int appPort = (config[14] & 0xFF) | ((config[15] & 0xFF) << 8);
        new CameraFilePeer(SurveyCamera.card).dial(phone, appPort);
        XLinkHSMessagePack out = new XLinkHSMessagePack();
        out.setPacketType(2);
        out.setAddress(CAMERA.clone());
        out.setPayload(Arrays.copyOf(config, 20));
        return out.getBuffer();
    }
}
