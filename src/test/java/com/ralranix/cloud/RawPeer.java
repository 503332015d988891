/*
 * Serves raw HTTP replies on loopback for tests that need faults the loopback cloud does not
 * produce. An accept thread hands each connection to a thread of its own running serve. serve
 * reads the request head, records it in heads, and writes the bytes the answer function builds;
 * http assembles a minimal reply. Tests coordinate through heads (request order), release
 * (unblocks a held reply) and closed (finished connections). close releases any held reply and
 * stops accepting.
 */
package com.ralranix.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * A server on 127.0.0.1 that misbehaves as a faulty network or server does: answers with raw
 * bytes made from the request head, may stop after some bytes until released, or says nothing.
 */
final class RawPeer implements AutoCloseable {
    final List<String> heads = new CopyOnWriteArrayList<>();
    final AtomicInteger closed = new AtomicInteger();
    final CountDownLatch release = new CountDownLatch(1);
    private final ServerSocket server;

    /** answer: request head -> raw reply (null: say nothing); holdAfter: bytes sent before waiting for release (first connection only). */
    RawPeer(Function<String, byte[]> answer, int holdAfter) throws IOException {
        // Port 0 lets the system choose a free port, which url reads back.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    // holdAfter applies only while no head has been recorded. That is checked at
                    // accept time, so only connections accepted before the first head arrives
                    // hold.
                    new Thread(() -> serve(s, answer, heads.size() == 0 ? holdAfter : -1)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // Daemon, so the accept loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    static byte[] http(int code, String type, byte[] body) {
        // The exact Content-Length together with Connection: close tells the client where the body
        // ends. "X" fills the reason phrase.
        String head = "HTTP/1.1 " + code + " X\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        byte[] h = head.getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[h.length + body.length];
        System.arraycopy(h, 0, out, 0, h.length);
        System.arraycopy(body, 0, out, h.length, body.length);
        return out;
    }

    private void serve(Socket s, Function<String, byte[]> answer, int holdAfter) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // Reads one byte at a time until the blank line ending the head. ISO-8859-1 maps each
            // byte to exactly one character.
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            heads.add(head.toString("ISO-8859-1"));
            byte[] reply = answer.apply(head.toString("ISO-8859-1"));
            if (reply == null) {
                // With a null reply the peer writes nothing and reads until the client closes or
                // times out.
                while (in.read() >= 0) { /* silent until the client gives up */ }
                return;
            }
            OutputStream out = socket.getOutputStream();
            // With holdAfter 204800 and a reply of about 600 KiB, first is 204800 and the rest
            // waits on release. With -1, the whole reply goes out at once.
            int first = holdAfter >= 0 ? Math.min(holdAfter, reply.length) : reply.length;
            out.write(reply, 0, first);
            out.flush();
            if (first < reply.length) {
                release.await();
                out.write(reply, first, reply.length - first);
                out.flush();
            }
            // Ends the reply, then reads until the client closes, so closed counts only
            // connections the client has left.
            socket.shutdownOutput();
            while (in.read() >= 0) { /* until the client closes */ }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            // Runs on every exit, including early returns and client disconnects.
            closed.incrementAndGet();
        }
    }

    @Override
    public void close() throws IOException {
        // The count-down comes before closing, so a serve thread waiting on release is not left
        // blocked.
        release.countDown();
        server.close();
    }
}
