/*
 * Stand-in for the XStation (a device), on both links the app's code uses to reach it.
 *
 * Its image link (port 5555), which the app's TCPSessionProxy opens:
 * when the app asks the RC to open a TCP channel (X-Link openTcpChannel: source ip/port, target
 * port 5555), the channel reaches the app's TCPLink server at the source port; connectTo() plays
 * that: it connects to the app and answers over it as the station does. Frames are X-Link HS
 * message packs (hwPort 34) carrying XStation frame packs (prefix 0x5453, JSON request
 * {url, params}); a request may come in several sub-packs, the reply goes back in sub-packs of
 * 2048 bytes with the request's sequence and command id. "/tile" and "/dsm/tile" answer the bytes
 * of the tile held for (z, x, y) (putArea: one image for every tile touching an area, Web Mercator
 * tiles), or an empty content when it has none (the app counts that tile failed once its wait runs
 * out). ACK frames of the app (sub-pack reply != 0) are skipped. Replies leave 80 ms after
 * the request, as a station's do (the app readies its reply buffer only after sending).
 *
 * Its request channel through the RC, as the phone on the RC's Wi-Fi reaches it (startLink): a UDP
 * peer on 127.0.0.2 (free port; the app's WiFiLink drops datagrams from its own addresses) playing
 * the RC and the station behind it. X-Link HS frames carrying XStation frames (0x5453) hold a JSON
 * request in sub-packs of up to 2048 bytes: each sub-pack is acknowledged (next index; reply 1 more,
 * 2 last), then the JSON answer goes back in sub-packs, the next on each acknowledgement of the app.
 * Answers are built from the request and the station's state: flight tasks listed by state,
 * restarted (state 0, the mode asked), cancelled (state 3) and deleted; device info and storage;
 * Wi-Fi networks in range listed (saved ones with their password), joined with the right password
 * (then saved and reported connected, "已连接", by /wireless/status), left and forgotten; the camera
 * configuration written by /camera/config (its version read back by /device/info). The RC's
 * openTcpChannel request (packet type 2, sent without an address, so its payload follows a 40-byte
 * header) is answered with its parameters and makes the station's image link join the app's TCP
 * server at the requested target port, on the loopback address the request came from. RC packs
 * (the app's RC status and module-list polls) are answered by the RC, XLinkModule, from its state.
 */
package loopback.xstation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack;
import com.ralranix.agri.operation.session.protocol.xstation.XStationFramePack;

import loopback.drone.XLinkModule;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XStationPeer {
    public static final int PORT = 5555;
    private static final int SUB_PACK = 2048;
    private static final long REPLY_DELAY_MS = 80;

    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static volatile Socket socket;

    private XStationPeer() {
    }

    private static final List<Object[]> AREAS = new CopyOnWriteArrayList<>();

    /** The station holds this image (dsm: DSM data) for every tile touching the area. */
    public static void putArea(boolean dsm, double south, double west, double north, double east, byte[] bytes) {
        AREAS.add(new Object[]{dsm, new double[]{south, west, north, east}, bytes});
    }

    private static byte[] areaTile(boolean dsm, int z, int x, int y) {
        double n = 1 << z;
        double west = x / n * 360 - 180, east = (x + 1) / n * 360 - 180;
        double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
        double south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 1) / n))));
        for (Object[] a : AREAS) {
            double[] b = (double[]) a[1];
            if ((Boolean) a[0] == dsm && b[0] <= north && b[2] >= south && b[1] <= east && b[3] >= west) return (byte[]) a[2];
        }
        return null;
    }

    /** The requests answered so far, as "url z/x/y". */
    public static List<String> requests() {
        return REQUESTS;
    }

    public static boolean connected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Opens the channel to the app's TCP server (127.0.0.1:port) and serves it on a thread. */
    public static synchronized void connectTo(int port) throws IOException {
        if (connected()) return;
        Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
        socket = s;
        Thread t = new Thread(() -> serve(s), "xstation-peer");
        t.setDaemon(true);
        t.start();
    }

    public static synchronized void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void serve(Socket s) {
        Map<Integer, ByteArrayOutputStream> pending = new ConcurrentHashMap<>();
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (!s.isClosed()) {
                byte[] head = new byte[4];
                in.readFully(head);
                if ((head[0] & 0xFF) != 0x80) continue;
                int columns = (head[2] & 0xFF) | ((head[3] & 0xFF) << 8);
                byte[] frame = new byte[44 + columns];
                System.arraycopy(head, 0, frame, 0, 4);
                in.readFully(frame, 4, frame.length - 4);
                XLinkHSMessagePack message = XLinkHSMessagePack.Companion.from(frame);
                byte[] payload = message.getPayload();
                if (payload.length < 31 || (((payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8)) != 0x5453
                        && (((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF)) != 0x5453)) continue;
                XStationFramePack sub = XStationFramePack.Companion.from(payload);
                if (sub.getSubPackStatus() != 0) continue;
                ByteArrayOutputStream body = pending.computeIfAbsent(sub.getSqe(), k -> new ByteArrayOutputStream());
                body.write(sub.getSubPackData());
                // the sub-pack count is the header's byte 21
                if (sub.getSubPackSqe() + 1 < (payload[21] & 0xFF)) continue;
                pending.remove(sub.getSqe());
                byte[] reply = answer(new String(body.toByteArray(), StandardCharsets.UTF_8));
                // the station answers after a short while, as over its radio link (the app readies
                // its reply buffer only after sending)
                Thread.sleep(REPLY_DELAY_MS);
                send(out, message.getAddress(), sub.getSqe(), sub.getId(), reply);
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            // the channel closed
        }
    }

    private static byte[] answer(String json) {
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        String url = request.get("url").getAsString();
        JsonObject p = request.getAsJsonObject("params");
        int z = p.get("z").getAsInt(), x = p.get("x").getAsInt(), y = p.get("y").getAsInt();
        String key = z + "/" + x + "/" + y;
        REQUESTS.add(url + " " + key);
        boolean dsm = "/dsm/tile".equals(url);
        byte[] bytes = dsm || "/tile".equals(url) ? areaTile(dsm, z, x, y) : null;
        return bytes == null ? new byte[0] : bytes;
    }

    private static synchronized void send(OutputStream out, byte[] address, int sqe, int id, byte[] content) throws IOException {
        int count = Math.max(1, (content.length + SUB_PACK - 1) / SUB_PACK);
        for (int i = 0; i < count; i++) {
            int from = i * SUB_PACK;
            int size = Math.min(SUB_PACK, content.length - from);
            byte[] data = new byte[Math.max(0, size)];
            System.arraycopy(content, from, data, 0, data.length);
            XStationFramePack frame = new XStationFramePack();
            frame.setSqe(sqe);
            frame.setId(id);
            frame.setContentType(XStationFramePack.CONTENT_TYPE_IMAGE);
            frame.setContentLength(content.length);
            frame.setSubPackNum(count);
            frame.setSubPackSqe(i);
            frame.setSubPackPosition(from);
            frame.setSubPackLength(data.length);
            frame.setSubPackData(data);
            XLinkHSMessagePack message = new XLinkHSMessagePack();
            message.setHwPort(34);
            message.setAddress(address);
            message.setPayload(frame.getBuffer());
            out.write(message.getBuffer());
        }
        out.flush();
    }

    // ---------------------------------------------------------------- the request channel (UDP)

    public static final String HOST = "127.0.0.2";
    /** The station's flight tasks, as its /task/list rows ({id, taskName, state, mode, bounds, ...}). */
    public static final List<JsonObject> TASKS = new CopyOnWriteArrayList<>();
    /** Networks in range: ssid to password. */
    public static final Map<String, String> NETWORKS = new ConcurrentHashMap<>();
    /** Networks the station has saved (joined once). */
    public static final List<String> SAVED = new CopyOnWriteArrayList<>();
    /** The station's identity and camera configuration version, as /device/info answers them. */
    public static final JsonObject INFO = new JsonObject();
    /** Every JSON request received over the channel. */
    public static final List<JsonObject> LINK_REQUESTS = new CopyOnWriteArrayList<>();
    /** The network the station is on (null: none). */
    public static volatile String joined;
    /** The last camera configuration written ({version, params}). */
    public static volatile JsonObject camera;
    private static DatagramSocket udp;
    private static final Map<Integer, byte[]> INCOMING = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> INCOMING_COUNT = new ConcurrentHashMap<>();
    private static final Map<Integer, byte[]> ANSWERS = new ConcurrentHashMap<>();

    static {
        reset();
    }

    /** Adds a flight task the station holds: its area a small square at (lat, lng); returns its row. */
    public static JsonObject addTask(String id, String name, int state, int mode, double lat, double lng) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("taskName", name);
        t.addProperty("uuid", "UAV-" + id);
        t.addProperty("fileName", name + ".dat");
        t.addProperty("state", state);
        t.addProperty("mode", mode);
        t.addProperty("createTime", System.currentTimeMillis());
        t.addProperty("cameraMode", "HD");
        t.addProperty("cameraVersion", "1.0");
        t.addProperty("pixels", "24MP");
        t.addProperty("photoNum", "120");
        JsonArray bounds = new JsonArray();
        double[][] corners = {{0, 0}, {0, 0.0002}, {0.0002, 0.0002}, {0.0002, 0}};
        for (double[] c : corners) {
            JsonObject b = new JsonObject();
            b.addProperty("lat", lat + c[0]);
            b.addProperty("lng", lng + c[1]);
            b.addProperty("alt", 0.0);
            bounds.add(b);
        }
        t.add("bounds", bounds);
        TASKS.add(t);
        return t;
    }

    /** Clears the station's state (tasks, networks, requests) and gives it its identity. */
    public static void reset() {
        TASKS.clear();
        AREAS.clear();
        NETWORKS.clear();
        SAVED.clear();
        LINK_REQUESTS.clear();
        REQUESTS.clear();
        joined = null;
        camera = null;
        for (String k : new java.util.ArrayList<>(INFO.keySet())) INFO.remove(k);
        INFO.addProperty("name", "XStation");
        INFO.addProperty("deviceId", "XS0000000001");
        INFO.addProperty("sn", "XS2024000001");
        INFO.addProperty("type", "XStation");
        INFO.addProperty("systemVersion", "1.0.0");
        INFO.addProperty("firmwareVer", "1.2.0");
        INFO.addProperty("hardwareVer", "1.0");
        INFO.addProperty("updateTime", System.currentTimeMillis());
        INFO.addProperty("cameraParasVer", 0);
        INFO.addProperty("cameraParasVerName", "");
    }

    /** Starts the request channel once on 127.0.0.2; returns its port. */
    public static synchronized int startLink() {
        if (udp == null) {
            try {
                udp = new DatagramSocket(0, InetAddress.getByName(HOST));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(XStationPeer::serveLink, "xstation-link");
            t.setDaemon(true);
            t.start();
        }
        return udp.getLocalPort();
    }

    private static void serveLink() {
        byte[] buf = new byte[8192];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] f = Arrays.copyOf(p.getData(), p.getLength());
                if (f.length < 46 || (f[0] & 0xFF) != 0x80) continue;
                if ((f[7] & 0xFF) == 2 && f.length >= 56 && (f[40] & 0xFF) == 0x83 && (f[41] & 0xFF) == 0x85) {
                    openChannel(Arrays.copyOfRange(f, 40, 56), p);
                    continue;
                }
                byte[] rc = XLinkModule.answer(f);   // the RC itself: its status and module list
                if (rc != null) {
                    udp.send(new DatagramPacket(rc, rc.length, p.getAddress(), p.getPort()));
                    continue;
                }
                XLinkHSMessagePack m = XLinkHSMessagePack.Companion.from(f);
                byte[] payload = m.getPayload();
                if (payload.length >= 31 && (payload[0] & 0xFF) == 0x53 && (payload[1] & 0xFF) == 0x54) {
                    request(m.getAddress(), payload, p);
                }
            } catch (IOException e) {
                if (udp.isClosed()) return;
            } catch (RuntimeException | InterruptedException e) {
                // a frame the station does not take
            }
        }
    }

    /** The RC opens the station's port to the app (target ip/port of the request) and confirms it. */
    private static void openChannel(byte[] param, DatagramPacket from) throws IOException {
        int port = (param[14] & 0xFF) | ((param[15] & 0xFF) << 8);
        XLinkHSMessagePack reply = new XLinkHSMessagePack();
        reply.setPacketType(2);
        reply.setPayload(param);
        byte[] b = reply.getBuffer();
        udp.send(new DatagramPacket(b, b.length, from.getAddress(), from.getPort()));
        try {
            close();
            connectTo(port);
        } catch (IOException e) {
            // the app's server is not up: the app asks again
        }
    }

    private static void request(byte[] address, byte[] payload, DatagramPacket from) throws IOException, InterruptedException {
        XStationFramePack in = XStationFramePack.Companion.from(payload);
        int sqe = in.getSqe(), seq = in.getSubPackSqe(), num = payload[21] & 0xFF;
        if (in.getContentLength() == 0) {                      // the app's acknowledgement of a sub-pack
            byte[] answer = ANSWERS.get(sqe);
            if (answer == null) return;
            if (in.getSubPackStatus() == 1) sendSubPack(address, from, sqe, in.getId(), answer, seq);
            else ANSWERS.remove(sqe);
            return;
        }
        byte[] content = INCOMING.computeIfAbsent(sqe, k -> new byte[(int) in.getContentLength()]);
        int position = (int) in.getSubPackPosition();
        byte[] data = in.getSubPackData();
        if (position < 0 || position + data.length > content.length) return;
        System.arraycopy(data, 0, content, position, data.length);
        int count = INCOMING_COUNT.merge(sqe, 1, Integer::sum);
        sendFrame(address, from, frame(sqe, in.getId(), 0, seq + 1 == num ? 2 : 1, 0, seq + 1, 0, new byte[0]));
        if (count < num) return;
        INCOMING.remove(sqe);
        INCOMING_COUNT.remove(sqe);
        byte[] answer = answerRequest(new String(content, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        ANSWERS.put(sqe, answer);
        Thread.sleep(REPLY_DELAY_MS);
        sendSubPack(address, from, sqe, in.getId(), answer, 0);
    }

    private static void sendSubPack(byte[] address, DatagramPacket to, int sqe, int id, byte[] answer, int index) throws IOException {
        int num = (answer.length + SUB_PACK - 1) / SUB_PACK;
        if (index >= num) return;
        int position = index * SUB_PACK;
        byte[] data = Arrays.copyOfRange(answer, position, Math.min(answer.length, position + SUB_PACK));
        sendFrame(address, to, frame(sqe, id, answer.length, 0, num, index, position, data));
    }

    private static XStationFramePack frame(int sqe, int id, int length, int reply, int num, int seq, int position, byte[] data) {
        XStationFramePack f = new XStationFramePack();
        f.setSqe(sqe);
        f.setId(id);
        f.setContentLength(length);
        f.setSubPackReply((short) reply);
        f.setSubPackNum(num);
        f.setSubPackSqe(seq);
        f.setSubPackPosition(position);
        f.setSubPackLength(data.length);
        f.setSubPackData(data);
        return f;
    }

    private static synchronized void sendFrame(byte[] address, DatagramPacket to, XStationFramePack frame) throws IOException {
        XLinkHSMessagePack message = new XLinkHSMessagePack();
        message.setAddress(address);
        message.setPayload(frame.getBuffer());
        byte[] b = message.getBuffer();
        udp.send(new DatagramPacket(b, b.length, to.getAddress(), to.getPort()));
    }

    /** The station's JSON answer ({status, success, message, data}) to a request, from its url, params and the state. */
    static String answerRequest(String json) {
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        LINK_REQUESTS.add(req);
        String url = req.has("url") ? req.get("url").getAsString() : "";
        JsonObject p = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : new JsonObject();
        JsonObject data = new JsonObject();
        int status = 200;
        String message = "ok";
        String id = p.has("id") ? p.get("id").getAsString() : req.has("id") ? req.get("id").getAsString() : "";
        JsonObject task = TASKS.stream().filter(t -> t.get("id").getAsString().equals(id)).findFirst().orElse(null);
        String ssid = p.has("ssid") ? p.get("ssid").getAsString() : "";
        switch (url) {
            case "/task/list": {
                int state = p.has("state") ? p.get("state").getAsInt() : -1;
                JsonArray files = new JsonArray();
                for (JsonObject t : TASKS) if (state == -1 || t.get("state").getAsInt() == state) files.add(t);
                data.add("files", files);
                data.addProperty("total", files.size());
                break;
            }
            case "/task/modify":
            case "/task/cancel":
                if (task == null) {
                    status = 404;
                    message = "no task " + id;
                } else if (url.equals("/task/cancel")) {
                    task.addProperty("state", 3);
                } else {
                    task.addProperty("state", 0);
                    task.addProperty("mode", p.get("mode").getAsInt());
                }
                break;
            case "/task/delete":
                status = task != null && TASKS.remove(task) ? 200 : 404;
                message = status == 200 ? "deleted" : "no task " + id;
                break;
            case "/device/info":
                data = INFO.deepCopy();
                break;
            case "/device/status":
                data.addProperty("fileQuantity", TASKS.size());
                data.addProperty("dirQuantity", TASKS.size());
                data.addProperty("usedSpace", 12.0 * TASKS.size());
                data.addProperty("totalSpace", 512.0);
                data.addProperty("freeSpace", 512.0 - 12.0 * TASKS.size());
                data.addProperty("lastModify", "");
                break;
            case "/wireless/status":
                if (joined == null) {
                    data = null;
                } else {
                    data.addProperty("ssid", joined);
                    data.addProperty("name", joined);
                    data.addProperty("guid", "wlan0");
                    data.addProperty("password", NETWORKS.get(joined));
                    data.addProperty("status", "已连接");
                }
                break;
            case "/wireless/list": {
                JsonArray list = new JsonArray();
                NETWORKS.forEach((name, password) -> {
                    JsonObject w = new JsonObject();
                    w.addProperty("ssid", name);
                    w.addProperty("isRem", SAVED.contains(name));
                    if (SAVED.contains(name)) w.addProperty("password", password);
                    list.add(w);
                });
                data.add("wirelesses", list);
                break;
            }
            case "/wireless/connect":
                if (!NETWORKS.containsKey(ssid)) {
                    status = 404;
                    message = "no network " + ssid;
                } else if (!NETWORKS.get(ssid).equals(p.has("password") ? p.get("password").getAsString() : "")) {
                    status = 401;
                    message = "wrong password";
                } else {
                    joined = ssid;
                    if (!SAVED.contains(ssid)) SAVED.add(ssid);
                }
                break;
            case "/wireless/disConnect":
                joined = null;
                break;
            case "/wireless/forget":
                SAVED.remove(ssid);
                if (ssid.equals(joined)) joined = null;
                break;
            case "/camera/config": {
                JsonObject version = JsonParser.parseString(p.get("version").getAsString()).getAsJsonObject();
                JsonElement params = JsonParser.parseString(p.get("params").getAsString());
                if (!params.isJsonArray() || params.getAsJsonArray().size() == 0) {
                    status = 400;
                    message = "no camera parameters";
                    break;
                }
                camera = new JsonObject();
                camera.add("version", version);
                camera.add("params", params);
                INFO.addProperty("cameraParasVer", version.get("version").getAsInt());
                INFO.addProperty("cameraParasVerName", version.get("versionName").getAsString());
                break;
            }
            default:
                status = 404;
                message = "no such request: " + url;
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("success", status == 200);
        out.addProperty("message", message);
        if (data != null) out.add("data", data);
        return out.toString();
    }
}
