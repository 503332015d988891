/*
 * Stand-in for the XStation's TCP port (5555), the image link the app's TCPSessionProxy opens:
 * when the app asks the RC to open a TCP channel (X-Link openTcpChannel: source ip/port, target
 * port 5555), the channel reaches the app's TCPLink server at the source port; connectTo() plays
 * that: it connects to the app and answers over it as the station does. Frames are X-Link HS
 * message packs (hwPort 34) carrying XStation frame packs (prefix 0x5453, JSON request
 * {url, params}); a request may come in several sub-packs, the reply goes back in sub-packs of
 * 2048 bytes with the request's sequence and command id. "/tile" and "/dsm/tile" answer the bytes
 * of the tile held for (z, x, y) (putTile / putDsmTile), or an empty content when it has none,
 * which the app takes as "no data". ACK frames of the app (sub-pack reply != 0) are skipped.
 * Replies leave 30 ms after the request, as a station's do.
 */
package loopback.xstation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack;
import com.ralranix.agri.operation.session.protocol.xstation.XStationFramePack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XStationPeer {
    public static final int PORT = 5555;
    private static final int SUB_PACK = 2048;
    private static final long REPLY_DELAY_MS = 30;

    private static final Map<String, byte[]> TILES = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> DSM = new ConcurrentHashMap<>();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static volatile Socket socket;

    private XStationPeer() {
    }

    public static void putTile(int z, int x, int y, byte[] bytes) {
        TILES.put(z + "/" + x + "/" + y, bytes);
    }

    public static void putDsmTile(int z, int x, int y, byte[] bytes) {
        DSM.put(z + "/" + x + "/" + y, bytes);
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
        String key = p.get("z").getAsInt() + "/" + p.get("x").getAsInt() + "/" + p.get("y").getAsInt();
        REQUESTS.add(url + " " + key);
        byte[] bytes = "/dsm/tile".equals(url) ? DSM.get(key) : "/tile".equals(url) ? TILES.get(key) : null;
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
}
