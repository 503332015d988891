/*
 * Stand-in for the UAVs on the mesh answering the app's pairing request (UavPairTask: a DLS message
 * of type 0x30 carrying DLSPairingInfo, in an XLinkHS message to the mesh's broadcast address): a
 * device added to MeshPeer whose 12-byte id (in the common description) matches the request's id
 * (all ones: any) answers with a message of the same type carrying that id, its mesh address and a
 * link key of its own (two nonzero words) for each link priority asked.
 * MeshPeer hands it the payload of each XLinkHS message that holds a DLS message (prefix 0x444C).
 */
package loopback.drone;

import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack;
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo;

import java.util.Arrays;

public final class MeshPairing {

    private MeshPairing() {
    }

    /** The reply frame to a pairing request, or null (not one, or no device matches). */
    static byte[] answer(byte[] payload) {
        if (payload.length < 20 || (payload[0] & 0xFF) != 0x4C || (payload[1] & 0xFF) != 0x44) return null;
        DLSMessagePack message = new DLSMessagePack();
        message.setBuffer(payload);
        if (message.getType() != 0x30 || message.getPayload() == null) return null;
        DLSPairingInfo request = new DLSPairingInfo();
        request.setBuffer(message.getPayload());
        byte[] any = new byte[12];
        Arrays.fill(any, (byte) 0xFF);
        for (MeshPeer.Device d : MeshPeer.devices) {
            if (d.description.length < 20) continue;
            byte[] id = Arrays.copyOfRange(d.description, 8, 20);
            if (!Arrays.equals(request.getId(), id) && !Arrays.equals(request.getId(), any)) continue;
            DLSPairingInfo reply = new DLSPairingInfo();
            reply.setChannel(request.getChannel());
            reply.setId(request.getId());
            reply.setDeviceAddress(d.meshAddress.clone());
            reply.setMobileAddress(request.getMobileAddress());
            reply.setMeshId(request.getMeshId());
            reply.setSuccessful(true);
            for (DLSPairingInfo.LinkInfo asked : request.getLinkInfos()) {
                DLSPairingInfo.LinkInfo key = new DLSPairingInfo.LinkInfo();
                key.setPriority(asked.getPriority());
                key.getLinkKey()[0] = 0x1000L + asked.getPriority();
                key.getLinkKey()[1] = 0x2000L + (id[11] & 0xFF);
                reply.getLinkInfos().add(key);
            }
            DLSMessagePack out = new DLSMessagePack();
            out.setType(0x30);
            out.setPayload(reply.getBuffer());
            return MeshPeer.frame(d.meshAddress, out.getBuffer());
        }
        return null;
    }
}
