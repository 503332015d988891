/*
 * Stand-in for the survey camera's photo file service (the X-Link file transfer that the app's
 * CopyTask reads): one TCP connection per copy. The app sends a DataPack JSON {type 0, fileName:
 * "<land>" or "<land>/DownSnap"}; the camera answers with JSON packs written back to back (no
 * length prefix): for each file of that folder under its root directory, type 1 packs {fileName
 * "<folder>/<name>", md5 (lower-case hex), number (1-based), total (pack count), payload (Base64 of
 * up to CHUNK bytes), fileNumber, fileTotal}, then {type 3}; a folder it doesn't have (or an empty
 * one) is answered {type 0, code 0, msg}. The camera either listens on its send port (5556, where
 * the app dials it) or dials the app's receive port (5553) once told to send.
 */
package loopback.camera;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraFilePeer {
    /** The camera's send port and the app's receive port (CopyTask). */
    public static final int SEND_PORT = 5556, APP_PORT = 5553;
    /** Bytes of a file per pack. */
    public static final int CHUNK = 4096;

    private final File root;
    private ServerSocket server;
    /** The folders asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** A camera whose card holds the folders under [root]. */
    public CameraFilePeer(File root) {
        this.root = root;
    }

    /** Listens on 127.0.0.1:[port] and serves each connection. */
    public CameraFilePeer listen(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "camera-file-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "camera-file-peer");
        t.setDaemon(true);
        t.start();
        return this;
    }

    /**
     * Dials the app at [host]:[port] (as after a set-send-file-config) and serves that connection;
     * refused, it dials again for up to 10 s (the app listens once it has the config's answer).
     */
    public void dial(String host, int port) {
        Thread t = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, port), 5000);
                    serve(s);
                    return;
                } catch (IOException refused) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "camera-file-dial");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        if (server != null) server.close();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String request = readPack(in);
            if (request == null) return;
            JsonObject ask = com.google.gson.JsonParser.parseString(request).getAsJsonObject();
            if (ask.get("type").getAsInt() != 0) return;
            String folder = ask.get("fileName").getAsString();
            requests.add(folder);
            File dir = new File(root, folder);
            File[] files = dir.isDirectory() ? dir.listFiles(File::isFile) : null;
            if (files == null || files.length == 0 || folder.contains("..")) {
                JsonObject none = new JsonObject();
                none.addProperty("type", 0);
                none.addProperty("code", 0);
                none.addProperty("msg", "no photos in " + folder);
                write(out, none);
                return;
            }
            Arrays.sort(files);
            for (int f = 0; f < files.length; f++) {
                byte[] data = Files.readAllBytes(files[f].toPath());
                int total = Math.max(1, (data.length + CHUNK - 1) / CHUNK);
                String md5 = md5(data);
                for (int n = 1; n <= total; n++) {
                    JsonObject pack = new JsonObject();
                    pack.addProperty("type", 1);
                    pack.addProperty("fileName", folder + "/" + files[f].getName());
                    pack.addProperty("md5", md5);
                    pack.addProperty("number", n);
                    pack.addProperty("total", total);
                    pack.addProperty("payload", Base64.getEncoder().encodeToString(
                            Arrays.copyOfRange(data, (n - 1) * CHUNK, Math.min(data.length, n * CHUNK))));
                    pack.addProperty("fileNumber", f + 1);
                    pack.addProperty("fileTotal", files.length);
                    write(out, pack);
                }
            }
            JsonObject end = new JsonObject();
            end.addProperty("type", 3);
            write(out, end);
            // The app closes the connection when it has read the end pack.
            while (in.read() >= 0) {
            }
        } catch (IOException ignored) {
        }
    }

    /** One JSON object from the stream: bytes up to its closing brace. */
    private static String readPack(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            b.write(c);
            if (c == '}') return b.toString(StandardCharsets.UTF_8.name());
        }
        return null;
    }

    private static void write(OutputStream out, JsonObject pack) throws IOException {
        out.write(pack.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
