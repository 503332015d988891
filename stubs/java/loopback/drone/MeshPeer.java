/*
 * Stand-in for the devices on the drone's Wi-Fi mesh, as the app's Wi-Fi link (WiFiLink, UDP,
 * XLinkHS message frames) reaches them for discovery: a UDP peer on 127.0.0.2 (free port; the
 * test points a WiFiLinkOption's remote and broadcast address and port at it). Not 127.0.0.1:
 * WiFiLink drops datagrams from an address of its own interfaces (its broadcast echoes). A DLS find frame
 * (payload 0x5348, device type) is answered, 20 ms later (a mesh device's turn to send), by one DLS find frame per device added whose type
 * matches (0: all), each with the device's mesh address, its IP (the peer's, 127.0.0.2) and its description
 * (by default hardware and firmware version and a 12-byte id). It also is the XStation on that
 * link: XStation frames (payload 0x5453: seq, command id, content type and length, sub-pack reply,
 * count, index, position, length, data) carry a JSON request ({"url": ..., "params": {...}}) in
 * sub-packs of up to 2048 bytes; each sub-pack is acknowledged (next index; reply 1 more, 2 last),
 * then the JSON answer goes back in sub-packs, the next one sent on each acknowledgement. Answers
 * are built from the request and the XStation's state (setName is read back by /device/info).
 * XRTK packs (0x5B) to the RTK base's mesh address go to RtkBasePeer; FC commands to a UAV's and
 * the camera's file service setting go to MeshUav. Frames: 0x80, rssi, U16 length (payload + 2),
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
                byte[] config = XLinkModule.answer(frame);   // the RC's X-Link module: config reads and writes
                if (config != null) {
                    socket.send(new DatagramPacket(config, config.length, p.getAddress(), p.getPort()));
                    continue;
                }
                byte[] uav = MeshUav.answer(frame);   // a UAV's FC commands, its camera's file service setting
                if (uav != null) {
                    socket.send(new DatagramPacket(uav, uav.length, p.getAddress(), p.getPort()));
                    continue;
                }
                if (frame.length < 46 || (frame[0] & 0xFF) != 0x80) continue;
                int length = (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
                if (length < 2 || 44 + length > frame.length) continue;
                byte[] payload = Arrays.copyOfRange(frame, 44, 44 + length - 2);
                if (payload.length >= 31 && (payload[0] & 0xFF) == 0x53 && (payload[1] & 0xFF) == 0x54) {
                    xstation(Arrays.copyOfRange(frame, 4, 8), payload, p.getAddress(), p.getPort());
                    continue;
                }
                byte[] rtk = RtkBasePeer.onMesh(Arrays.copyOfRange(frame, 4, 8), payload);   // the RTK base on the mesh
                if (rtk != null) {
                    send(Arrays.copyOfRange(frame, 4, 8), p.getAddress(), p.getPort(), rtk);
                    continue;
                }
                byte[] pairing = MeshPairing.answer(payload);   // a UAV answering the app's pairing request
                if (pairing != null) {
                    socket.send(new DatagramPacket(pairing, pairing.length, p.getAddress(), p.getPort()));
                    continue;
                }
                if (payload.length < 4 || (payload[0] & 0xFF) != 0x48 || (payload[1] & 0xFF) != 0x53) continue;
                int wanted = (payload[2] & 0xFF) | ((payload[3] & 0xFF) << 8);
                finds.add(wanted);
                Thread.sleep(20);                              // the devices' turn to answer on the mesh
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

    // ---------------------------------------------------------------- XStation

    /** The XStation's state, read and set by the requests. */
    public static final class XStation {
        public volatile String name = "XStation";
        public volatile String deviceId = "XS0000000001";
        public volatile String sn = "XS2024000001";
        public volatile String type = "XStation";
        public volatile String systemVersion = "1.0.0";
        public volatile String firmwareVer = "1.0.0";
        public volatile String hardwareVer = "1.0";
        public volatile long updateTime = System.currentTimeMillis();
        public volatile double totalSpace = 512.0, usedSpace = 0.0;
        public volatile int fileQuantity, dirQuantity;
        /** Every request received, as its JSON. */
        public final List<String> requests = new CopyOnWriteArrayList<>();
    }

    public static volatile XStation xstation = new XStation();
    private static final java.util.Map<Integer, byte[]> incoming = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<Integer, Integer> incomingCount = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<Integer, byte[]> answers = new java.util.concurrent.ConcurrentHashMap<>();

    private static void xstation(byte[] address, byte[] payload, InetAddress to, int port) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        int sqe = in.getShort(2) & 0xFFFF;
        int id = in.getInt(4);
        long contentLength = in.getInt(12) & 0xFFFFFFFFL;
        int reply = payload[20] & 0xFF, num = payload[21] & 0xFF, seq = payload[22] & 0xFF;
        int position = in.getInt(23), len = in.getInt(27);
        if (contentLength == 0) {                      // the app's acknowledgement of our sub-pack
            byte[] answer = answers.get(sqe);
            if (answer == null) return;
            if (reply == 1) sendSubPack(address, to, port, sqe, id, answer, seq);
            else answers.remove(sqe);
            return;
        }
        byte[] content = incoming.computeIfAbsent(sqe, k -> new byte[(int) contentLength]);
        if (len < 0 || position < 0 || position + len > content.length || 31 + len > payload.length) return;
        System.arraycopy(payload, 31, content, position, len);
        int count = incomingCount.merge(sqe, 1, Integer::sum);
        send(address, to, port, xsFrame(sqe, id, 0, seq + 1 == num ? 2 : 1, 0, seq + 1, 0, new byte[0]));
        if (count < num) return;
        incoming.remove(sqe);
        incomingCount.remove(sqe);
        byte[] answer = answer(new String(content, java.nio.charset.StandardCharsets.UTF_8))
                .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        answers.put(sqe, answer);
        Thread.sleep(100);                             // the XStation works on it before answering
        sendSubPack(address, to, port, sqe, id, answer, 0);
    }

    private static void sendSubPack(byte[] address, InetAddress to, int port, int sqe, int id, byte[] answer, int index)
            throws Exception {
        int num = (answer.length + 2047) / 2048;
        if (index >= num) return;
        int position = index * 2048;
        byte[] data = Arrays.copyOfRange(answer, position, Math.min(answer.length, position + 2048));
        send(address, to, port, xsFrame(sqe, id, answer.length, 0, num, index, position, data));
    }

    private static byte[] xsFrame(int sqe, int id, long contentLength, int reply, int num, int seq, int position, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(31 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x5453).putShort((short) sqe).putInt(id).putInt(1).putInt((int) contentLength);
        b.putShort((short) 0).put((byte) 0).put((byte) 0);
        b.put((byte) reply).put((byte) num).put((byte) seq).putInt(position).putInt(data.length).put(data);
        return b.array();
    }

    private static void send(byte[] address, InetAddress to, int port, byte[] payload) throws Exception {
        byte[] f = frame(address, payload);
        socket.send(new DatagramPacket(f, f.length, to, port));
    }

    /** The JSON answer to a request, from its url and params and the XStation's state. */
    static String answer(String request) {
        XStation x = xstation;
        x.requests.add(request);
        com.google.gson.JsonObject req = com.google.gson.JsonParser.parseString(request).getAsJsonObject();
        String url = req.has("url") ? req.get("url").getAsString() : "";
        com.google.gson.JsonObject params = req.has("params") && req.get("params").isJsonObject()
                ? req.getAsJsonObject("params") : new com.google.gson.JsonObject();
        com.google.gson.JsonObject out = new com.google.gson.JsonObject();
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        int status = 200;
        String message = "ok";
        switch (url) {
            case "/device/info":
                data.addProperty("name", x.name);
                data.addProperty("deviceId", x.deviceId);
                data.addProperty("sn", x.sn);
                data.addProperty("type", x.type);
                data.addProperty("systemVersion", x.systemVersion);
                data.addProperty("firmwareVer", x.firmwareVer);
                data.addProperty("hardwareVer", x.hardwareVer);
                data.addProperty("updateTime", x.updateTime);
                break;
            case "/device/setName":
                if (params.has("name") && !params.get("name").getAsString().isEmpty()) {
                    x.name = params.get("name").getAsString();
                    x.updateTime = System.currentTimeMillis();
                } else {
                    status = 400;
                    message = "name missing";
                }
                break;
            case "/device/status":
            case "/disk/status":
                data.addProperty("fileQuantity", x.fileQuantity);
                data.addProperty("dirQuantity", x.dirQuantity);
                data.addProperty("usedSpace", x.usedSpace);
                data.addProperty("freeSpace", x.totalSpace - x.usedSpace);
                data.addProperty("totalSpace", x.totalSpace);
                break;
            case "/task/cleanData":
                x.fileQuantity = 0;
                x.dirQuantity = 0;
                x.usedSpace = 0;
                break;
            default:
                status = 404;
                message = "no such request: " + url;
        }
        out.addProperty("status", status);
        out.addProperty("success", status == 200);
        out.addProperty("message", message);
        out.add("data", data);
        return out.toString();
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
