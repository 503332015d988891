/*
 * Stand-in for the RC's X-Link module as the app's Wi-Fi link reaches it (WiFiSession's XLinkHS read
 * and write packs, as XLinkProfileUtils sends them: ping, config mode, profile, MAC): its
 * configuration memory. A read [0x82, from, U16 length, U32 address, LE] is answered with the same
 * header and that many bytes from the address; a write [0x81, save, U16 length, U32 address, data]
 * stores the data there and is answered with its header (length 0). The memory starts as a module
 * out of the box: profile (channel, local address, mesh id) at 0, version at 36, MAC at 362.
 * The RC itself answers behind it: an XLinkHS message (0x80) whose payload is an RC pack (0x43 0x52,
 * U16 length, seq, type, CRC, then the RC command byte and its data, as WiFiSession.packRCCommand
 * builds it) is answered with the same pack header, command byte and the reply data from the RC's
 * state: status (0x20: battery, volume, ...), module list (0x10: RC and X-Link with their
 * versions); firmware updates (0x40-0x42) go to RcFirmwareIntake; a set command (0x15 plane info,
 * ...) is answered 1.
 * MeshPeer, the peer the Wi-Fi link is pointed at, hands it every frame first; XStationPeer's
 * request channel (the RC the phone is on when it reaches the XStation) hands it its RC packs.
 */
package loopback.drone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class XLinkModule {

    public static final byte[] memory = new byte[512];

    static {
        reset();
    }

    private XLinkModule() {
    }

    public static synchronized void reset() {
        Arrays.fill(memory, (byte) 0);
        memory[1] = 6;                                                   // channel
        System.arraycopy(new byte[]{0x10, 0x20, 0x30, 0x0A}, 0, memory, 4, 4);   // local address
        ByteBuffer.wrap(memory).order(ByteOrder.LITTLE_ENDIAN).putInt(36, 0x01020000);   // version 1.2.0
        System.arraycopy(new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, 0x55}, 0, memory, 362, 6);   // MAC
    }

    /** The RC behind the module. */
    public static volatile int battery = 6, volume = 2;   // battery level 6: 80~100%
    public static volatile long rcVersion = 0x01030000L, xlinkVersion = 0x01020000L;

    /** The reply to a read or write pack or an RC pack; null for other frames or addresses out of the memory. */
    public static synchronized byte[] answer(byte[] frame) {
        int kind = frame.length >= 8 ? frame[0] & 0xFF : 0;
        if (kind == 0x80 && frame.length >= 44 + 9 + 2 && (frame[44] & 0xFF) == 0x43 && (frame[45] & 0xFF) == 0x52) {
            return rc(Arrays.copyOfRange(frame, 4, 8), Arrays.copyOfRange(frame, 44, frame.length - 2));
        }
        if (kind != 0x81 && kind != 0x82) return null;
        int length = (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
        int address = ByteBuffer.wrap(frame, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (address < 0 || address + length > memory.length) return null;
        if (kind == 0x82) {
            byte[] out = Arrays.copyOf(frame, 8 + length);
            System.arraycopy(memory, address, out, 8, length);
            return out;
        }
        System.arraycopy(frame, 8, memory, address, Math.min(length, frame.length - 8));
        byte[] out = Arrays.copyOf(frame, 8);
        out[2] = 0;
        out[3] = 0;
        return out;
    }

    private static byte[] rc(byte[] address, byte[] pack) {
        int cmd = pack[8] & 0xFF;
        ByteBuffer data;
        switch (cmd) {
            case 0x20:
                data = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
                data.put(new byte[]{1, 0, 0, 0, 0, (byte) battery, (byte) volume, 1, 25, (byte) 200, 0, 1});
                data.put(memory, 4, 4).putInt(0x7E3).putInt(0x1);    // air address, link key
                break;
            case 0x10:
                data = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
                data.put((byte) 1).putInt(0x01000000).putInt((int) rcVersion);
                data.put((byte) 2).putInt(0x01000000).putInt((int) xlinkVersion);
                break;
            case 0x40:
            case 0x41:
            case 0x42:   // firmware check, start/stop, blocks: the RC's intake, for its modules 1 and 2 listed above
                data = ByteBuffer.wrap(RcFirmwareIntake.answer(cmd, Arrays.copyOfRange(pack, 9, pack.length), 1, 2));
                break;
            default:
                data = ByteBuffer.allocate(1).put((byte) 1);
        }
        byte[] out = Arrays.copyOf(pack, 9 + data.capacity());
        System.arraycopy(data.array(), 0, out, 9, data.capacity());
        out[2] = (byte) (out.length - 8);
        out[3] = (byte) ((out.length - 8) >> 8);
        return MeshPeer.frame(address, out);
    }
}
