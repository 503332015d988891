/*
 * Stand-in for an NTRIP caster (a CORS service), the peer of the app's NTRIP v1 clients
 * (com.xa.kit.widget.xrtk.cors.CorsTask2 and its siblings): a TCP server on 127.0.0.1 (free
 * port). "GET /" answers the source table of the mount points added; "GET /<mount>" with a Basic
 * login of a user of that mount answers "ICY 200 OK" and then streams RTCM 3 frames (message 1005,
 * the mount's reference position in ECEF, CRC-24Q) once a second and after each GGA sentence the
 * rover sends; a wrong login answers 401, an unknown mount 404.
 */
package loopback.ntrip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NtripCaster {

    /** A mount point: its users and the reference station it serves. */
    public static final class Mount {
        public final String name;
        public final int stationId;
        public final double lat, lon, height;
        public final Map<String, String> users = new ConcurrentHashMap<>();

        Mount(String name, int stationId, double lat, double lon, double height) {
            this.name = name;
            this.stationId = stationId;
            this.lat = lat;
            this.lon = lon;
            this.height = height;
        }
    }

    private static ServerSocket server;
    private static final Map<String, Mount> mounts = new ConcurrentHashMap<>();
    /** "user@mount" of each accepted login, in order. */
    public static final List<String> logins = new CopyOnWriteArrayList<>();
    /** GGA sentences the rovers sent. */
    public static final List<String> ggas = new CopyOnWriteArrayList<>();

    private NtripCaster() {
    }

    /** Starts the caster once; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(NtripCaster::accept, "ntrip-caster");
            t.setDaemon(true);
            t.start();
        }
        return server.getLocalPort();
    }

    /** Adds (or replaces) a mount point with one user. */
    public static Mount mount(String name, String user, String password, int stationId,
                              double lat, double lon, double height) {
        Mount m = new Mount(name, stationId, lat, lon, height);
        m.users.put(user, password);
        mounts.put(name, m);
        return m;
    }

    private static void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "ntrip-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) return;
            String auth = null;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                if (line.toLowerCase().startsWith("authorization: basic ")) auth = line.substring(21).trim();
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            String mountName = path.startsWith("/") ? path.substring(1) : path;
            if (mountName.isEmpty()) {
                out.write(sourceTable().getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            Mount m = mounts.get(mountName);
            if (m == null) {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            String user = login(m, auth);
            if (user == null) {
                out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            logins.add(user + "@" + m.name);
            out.write("ICY 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            stream(socket, in, out, m);
        } catch (IOException ignored) {
        }
    }

    private static String login(Mount m, String auth) {
        if (auth == null) return null;
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) return null;
        String user = decoded.substring(0, colon);
        String pass = m.users.get(user);
        return pass != null && pass.equals(decoded.substring(colon + 1)) ? user : null;
    }

    /** Sends 1005 once a second and after each GGA line, until the client goes. */
    private static void stream(Socket socket, InputStream in, OutputStream out, Mount m) throws IOException {
        socket.setSoTimeout(1000);
        // A real caster relays the base station's live RTCM stream, which carries its observations
        // as well as its position; this one builds a single 1005 frame from the mount's fixed
        // position and sends that same frame every time. A GGA line from the rover only ends the
        // one-second wait early and is recorded in ggas, and nothing sent depends on it.
        byte[] frame = rtcm(msg1005(m));
        while (!socket.isClosed()) {
            out.write(frame);
            out.flush();
            try {
                String gga = readLine(in);
                if (gga == null) return;
                if (gga.contains("GGA")) ggas.add(gga);
            } catch (SocketTimeoutException ignored) {
            }
        }
    }

    private static String sourceTable() {
        StringBuilder body = new StringBuilder();
        for (Mount m : mounts.values()) {
            body.append(String.format(java.util.Locale.ROOT,
                    "STR;%s;%s;RTCM 3.2;1005(1);2;GPS;LOOP;CHN;%.2f;%.2f;1;0;loopback;none;B;N;0;\r\n",
                    m.name, m.name, m.lat, m.lon));
        }
        body.append("ENDSOURCETABLE\r\n");
        return "SOURCETABLE 200 OK\r\nServer: loopback NTRIP caster\r\nContent-Type: text/plain\r\n"
                + "Content-Length: " + body.length() + "\r\n\r\n" + body;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString("US-ASCII");
    }

    // ---------------------------------------------------------------- RTCM 3

    /** Message 1005: station id and the antenna reference point in ECEF (0.1 mm). */
    static byte[] msg1005(Mount m) {
        return position(1005, m.stationId, m.lat, m.lon, m.height);
    }

    /**
     * Message 1005, or 1006 (the same with the antenna height, 0.1 mm, here 0): a station's
     * antenna reference point in ECEF (0.1 mm) from its latitude, longitude (degrees) and height (m).
     */
    public static byte[] position(int type, int stationId, double latitude, double longitude, double height) {
        double a = 6378137.0, f = 1 / 298.257223563, e2 = f * (2 - f);
        double lat = Math.toRadians(latitude), lon = Math.toRadians(longitude);
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double x = (n + height) * Math.cos(lat) * Math.cos(lon);
        double y = (n + height) * Math.cos(lat) * Math.sin(lon);
        double z = (n * (1 - e2) + height) * Math.sin(lat);
        Bits b = new Bits(type == 1006 ? 21 : 19);
        b.put(type, 12).put(stationId, 12).put(0, 6).put(0b1001, 4);  // GPS, reference station
        b.put(Math.round(x * 10000), 38).put(0, 2);
        b.put(Math.round(y * 10000), 38).put(0, 2);
        b.put(Math.round(z * 10000), 38);
        if (type == 1006) b.put(0, 16);
        return b.bytes;
    }

    /** Frames a message: 0xD3, 10-bit length, message, CRC-24Q. */
    public static byte[] rtcm(byte[] message) {
        byte[] f = new byte[3 + message.length + 3];
        f[0] = (byte) 0xD3;
        f[1] = (byte) ((message.length >> 8) & 0x03);
        f[2] = (byte) message.length;
        System.arraycopy(message, 0, f, 3, message.length);
        int crc = crc24q(f, 3 + message.length);
        f[f.length - 3] = (byte) (crc >> 16);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    static int crc24q(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 16;
            for (int j = 0; j < 8; j++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    private static final class Bits {
        final byte[] bytes;
        int pos;

        Bits(int size) {
            bytes = new byte[size];
        }

        Bits put(long value, int width) {
            for (int i = width - 1; i >= 0; i--) {
                if (((value >> i) & 1) != 0) bytes[pos >> 3] |= (byte) (0x80 >> (pos & 7));
                pos++;
            }
            return this;
        }
    }
}
