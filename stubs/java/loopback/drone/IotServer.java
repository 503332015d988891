/*
 * Stand-in for the IoT message server that relays commands between the app and its drones (the
 * peer of the app's remote link: RemoteLink, RemoteSession): a TLS server on 127.0.0.1 (free port),
 * its certificate for 127.0.0.1 in stubs/iot/iot-server.p12, which surefire names as the JVM's key
 * and trust store (javax.net.ssl.*), so the app's link checks it as it would the real server's;
 * start() points the settings geosurvey.iot.address and geosurvey.iot.port at it and
 * geosurvey.iot.clientId and geosurvey.iot.clientSecret at the client it holds. Every message is
 * one line of JSON. A sign-in (IotAuth: client_id, timestamp, nonce and their signature, the hex
 * HMAC-SHA1 of timestamp + nonce with the client's secret) from the client it holds is answered
 * {"result":"success"} and its subscribe list kept for that connection; any other (a wrong
 * signature, another client, an account session of IotAuth2: it holds none) is answered with
 * "fail" and a cause, and the connection closed. A message from a signed-in connection (IotMessage:
 * to [{device_id}], body in Base64) to a drone in drones carries an FC command (cmd, toFrom, data):
 * the drone stand-in answers it (DroneStub, its state and handlers), and the answer goes as an
 * APP_FC_COMMAND message from that device_id to every connection subscribed to it. hangUp() closes
 * every connection.
 */
package loopback.drone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLServerSocketFactory;

public final class IotServer {

    public static final String CLIENT_ID = "geosurvey-app";
    static final String CLIENT_SECRET = "iot-" + Long.toHexString(new java.util.Random().nextLong());

    /** The fcIds of the drones on the server, each answered by the drone stand-in. */
    public static final Set<String> drones = ConcurrentHashMap.newKeySet();
    /** The causes of the sign-ins refused, in order. */
    public static final List<String> refused = new CopyOnWriteArrayList<>();

    private static ServerSocket server;
    private static final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    /** Signed-in connections and what each subscribed. */
    private static final Map<Socket, Set<String>> subscribed = new ConcurrentHashMap<>();
    private static final AtomicInteger messageId = new AtomicInteger();

    private IotServer() {
    }

    /** Starts the server once and points the app's settings at it and its client. */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = SSLServerSocketFactory.getDefault().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(IotServer::accept, "iot-server");
            t.setDaemon(true);
            t.start();
        }
        System.setProperty("geosurvey.iot.address", "127.0.0.1");
        System.setProperty("geosurvey.iot.port", String.valueOf(server.getLocalPort()));
        System.setProperty("geosurvey.iot.clientId", CLIENT_ID);
        System.setProperty("geosurvey.iot.clientSecret", CLIENT_SECRET);
    }

    /** Closes every connection (the app's remote links end); the server goes on listening. */
    public static void hangUp() {
        for (Socket s : connections) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "iot-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        connections.add(s);
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) continue;
                JsonObject json = JsonParser.parseString(line).getAsJsonObject();
                if (json.has("to")) {
                    if (subscribed.containsKey(socket)) relay(json);
                } else if (!signIn(socket, json)) {
                    return;
                }
            }
        } catch (Exception e) {
            // the connection ends
        } finally {
            subscribed.remove(s);
            connections.remove(s);
        }
    }

    /** Answers a sign-in; false when refused. */
    private static boolean signIn(Socket socket, JsonObject auth) throws Exception {
        String cause = null;
        if (!auth.has("client_id")) {
            cause = "unknown session";
        } else if (!CLIENT_ID.equals(auth.get("client_id").getAsString())) {
            cause = "unknown client";
        } else {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(CLIENT_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] want = mac.doFinal((auth.get("timestamp").getAsString() + auth.get("nonce").getAsString())
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : want) hex.append(String.format("%02x", b & 0xFF));
            if (!hex.toString().equalsIgnoreCase(auth.get("signature").getAsString())) cause = "bad signature";
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", cause == null ? "success" : "fail");
        if (cause != null) {
            reply.addProperty("cause", cause);
            refused.add(cause);
        } else {
            Set<String> ids = ConcurrentHashMap.newKeySet();
            for (JsonElement id : auth.getAsJsonArray("subscribe")) ids.add(id.getAsString());
            subscribed.put(socket, ids);
        }
        send(socket, reply);
        return cause == null;
    }

    /** Hands the FC command to each addressed drone on the server; its answer goes to that drone's subscribers. */
    private static void relay(JsonObject message) {
        byte[] fc = Base64.getDecoder().decode(message.get("body").getAsString());
        JsonArray to = message.getAsJsonArray("to");
        for (JsonElement target : to) {
            String fcId = target.getAsJsonObject().get("device_id").getAsString();
            if (!drones.contains(fcId) || fc.length < 2) continue;
            // As an Emu frame to the drone stand-in, addressed with the id's first bytes.
            byte[] emu = new byte[8 + fc.length];
            emu[0] = (byte) 0x80;
            emu[2] = (byte) fc.length;
            int sum = 0;
            for (byte b : fc) sum += b & 0xFF;
            emu[3] = (byte) sum;
            System.arraycopy(Arrays.copyOf(new RemoteEndPoint(fcId).getAddress(), 4), 0, emu, 4, 4);
            System.arraycopy(fc, 0, emu, 8, fc.length);
            byte[] reply = DroneStub.onFrame(emu);
            if (reply == null) continue;
            JsonObject from = new JsonObject();
            from.addProperty("device_id", fcId);
            JsonObject out = new JsonObject();
            out.addProperty("subject", "APP_FC_COMMAND");
            out.addProperty("body", Base64.getEncoder().encodeToString(Arrays.copyOfRange(reply, 8, reply.length)));
            out.add("from", from);
            out.addProperty("message_id", messageId.incrementAndGet());
            out.addProperty("created_at", System.currentTimeMillis() / 1000);
            for (Map.Entry<Socket, Set<String>> e : subscribed.entrySet()) {
                if (e.getValue().contains(fcId)) send(e.getKey(), out);
            }
        }
    }

    private static void send(Socket socket, JsonObject json) {
        try {
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // a closed connection gets nothing
        }
    }
}
