/*
 * Stand-in for the devices on the drone's Wi-Fi mesh, as the app's Wi-Fi link (WiFiLink, UDP,
 * XLinkHS message frames) reaches them for discovery: a UDP peer on 127.0.0.2 (free port; the
 * test points a WiFiLinkOption's remote and broadcast address and port at it). Not 127.0.0.1:
 * WiFiLink drops datagrams from an address of its own interfaces (its broadcast echoes). A DLS find frame
 * (payload 0x5348, device type) is answered by one DLS find frame per device added whose type
 * matches (0: all), each with the device's mesh address, its IP (the peer's, 127.0.0.2) and its description
 * (by default hardware and firmware version and a 12-byte id). Frames: 0x80, rssi, U16 length (payload + 2),
 * 4-byte address, U16 data type, hw port, packet type, local port, zeros to byte 44, payload, CRC-16
 * (0xA001, LSB first).
 */
package loopback.drone;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeshPeer {

    /** A device on the mesh and the description it gives of itself. */
    public static final class Device {
        public final int type;
        public final byte[] meshAddress;
        public final byte[] description;

        public Device(int type, byte[] meshAddress, byte[] description) {
            this.type = type;
            this.meshAddress = meshAddress;
            this.description = description;
        }

        /** The common description: hardware and firmware version (U32), 12-byte id. */
        public Device(int type, byte[] meshAddress, long hardwareVersion, long firmwareVersion, byte[] id) {
            this(type, meshAddress, ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt((int) hardwareVersion).putInt((int) firmwareVersion).put(Arrays.copyOf(id, 12)).array());
        }
    }

    public static final List<Device> devices = new CopyOnWriteArrayList<>();
    /** Device types asked for by the find frames received. */
    public static final List<Integer> finds = new CopyOnWriteArrayList<>();
    public static final String HOST = "127.0.0.2";
    private static DatagramSocket socket;

    private MeshPeer() {
    }

    /** Starts the peer once; returns its port. */
    public static synchronized int start() {
        if (socket == null) {
            try {
                socket = new DatagramSocket(0, InetAddress.getByName(HOST));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(MeshPeer::serve, "mesh-peer");
            t.setDaemon(true);
            t.start();
        }
        return socket.getLocalPort();
    }

    private static void serve() {
        byte[] buf = new byte[4096];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] frame = Arrays.copyOf(p.getData(), p.getLength());
                if (frame.length < 46 || (frame[0] & 0xFF) != 0x80) continue;
                int length = (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
                if (length < 2 || 44 + length > frame.length) continue;
                byte[] payload = Arrays.copyOfRange(frame, 44, 44 + length - 2);
                if (payload.length < 4 || (payload[0] & 0xFF) != 0x48 || (payload[1] & 0xFF) != 0x53) continue;
                int wanted = (payload[2] & 0xFF) | ((payload[3] & 0xFF) << 8);
                finds.add(wanted);
                for (Device d : devices) {
                    if (wanted != 0 && (wanted & d.type) == 0) continue;
                    byte[] reply = frame(d.meshAddress, findReply(d));
                    socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
                }
            } catch (Exception e) {
                if (socket == null || socket.isClosed()) return;
            }
        }
    }

    /** DLS find reply: 0x5348, type, IP, description version, description length, description. */
    private static byte[] findReply(Device d) {
        ByteBuffer b = ByteBuffer.allocate(2 + 2 + 4 + 2 + 2 + d.description.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x5348).putShort((short) d.type);
        b.put(socket.getLocalAddress().getAddress());
        b.putShort((short) 1).putShort((short) d.description.length);
        b.put(d.description);
        return b.array();
    }

    static byte[] frame(byte[] address, byte[] payload) {
        byte[] f = new byte[44 + payload.length + 2];
        f[0] = (byte) 0x80;
        f[1] = (byte) 0xC8;
        f[2] = (byte) (payload.length + 2);
        f[3] = (byte) ((payload.length + 2) >> 8);
        System.arraycopy(address, 0, f, 4, 4);
        System.arraycopy(payload, 0, f, 44, payload.length);
        int crc = 0xFFFF;
        for (int i = 0; i < f.length - 2; i++) {
            crc ^= f[i] & 0xFF;
            for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }
}
