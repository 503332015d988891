/*
 * Stand-in for the RTK base station on its Bluetooth serial link (the base home's
 * BluetoothSessionProxy: BluetoothLink, XRTK packs as the bytes of the RFCOMM socket). The test
 * hands it the two ends of the socket the app connects (attach); it reads each XRTK pack the app
 * writes (0x5B, checksum, U16 length, version, 0, command id, data; XRTKProtocol) and writes back an
 * XRTK pack of the same command id, built from the request and the base's state: device status
 * (0x02) and info (0x01) from the state; station config (0x03) and RTK config (0x04) read back what
 * was set; a token (0x09) is granted when the base is free or the request carries the holder's
 * token (a free base is then held with a token it makes), else refused (result 0); apply (0xE2)
 * puts the set RTK config into effect (its position mode becomes the collect type; manual input
 * moves the base to the given position); APN (0x0D) and other settings are kept.
 * The same base is on the drone's Wi-Fi mesh at `meshAddress` (MeshPeer hands it the XRTK packs of
 * frames to that address; onMesh). Firmware (XRTKFirmwareUpdater): 0xF0 names the module (U32) and
 * 0xF1 the file (S32 size, S16 block count), both answered 1; 0xF2 blocks (S16 index, S16 size,
 * data) are appended when the index is the next one and the size matches, and answered with the
 * index expected next; with every block in and the size reached the base keeps the file for the
 * module (`firmware`).
 */
package loopback.drone;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class RtkBasePeer {

    /** The base's state; positions in degrees, altitude in metres, voltage in mV. */
    public static final class Base {
        public volatile double latitude, longitude, altitude;
        public volatile int satellites, fixMode, systemStatus, collectType, workMode = 1;
        public volatile int batteryType = 0x10, voltageMv = 25200, currentMa, temperature = 250;
        public volatile int simState = 1;
        public volatile float accuracy = 0.02f;
        /** The token of the terminal that holds the base; null while it is free. */
        public volatile byte[] holder;
        public volatile byte[] deviceId = {0x0A, 0x0B, 0x0C, 0x0D, 0, 0, 0, 0, 0, 0, 0, 1};
        public volatile String sn = "XRTK00000001";
        public volatile long firmwareVersion = 0x01020003L;
        /** StationConfig (55 bytes: name, id, work mode, ports, channel) and RTKConfig (28 bytes) as set. */
        public volatile byte[] stationConfig = stationConfig("Base 1", 0, 1);
        public volatile byte[] rtkConfig = new byte[28];
        /** The RTK config last put into effect by apply, or null. */
        public volatile byte[] applied;
        public volatile byte[] apn;
        public final Map<Integer, byte[]> other = new ConcurrentHashMap<>();
        public volatile byte[] meshAddress = {0x31, 0x32, 0x33, 0x08};
        /** Firmware kept, by module type (0 the base's main board). */
        public final Map<Integer, byte[]> firmware = new ConcurrentHashMap<>();
        int fwModule = -1, fwSize, fwBlocks, fwNext;
        java.io.ByteArrayOutputStream fwReceived;
        /** Command ids received, oldest first. */
        public final List<Integer> received = new CopyOnWriteArrayList<>();
    }

    public static volatile Base base = new Base();
    private static final AtomicInteger generation = new AtomicInteger();

    private RtkBasePeer() {
    }

    /** A fresh base. */
    public static void reset() {
        base = new Base();
    }

    public static byte[] stationConfig(String name, int stationId, int workMode) {
        ByteBuffer b = le(55);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        b.put(Arrays.copyOf(n, 48)).putShort((short) stationId).put((byte) workMode);
        return b.array();
    }

    /** Serves one link: the packs the app writes arrive on fromApp, answers go to toApp (a link attached earlier stops). */
    public static void attach(InputStream fromApp, OutputStream toApp) {
        int mine = generation.incrementAndGet();
        Thread t = new Thread(() -> serve(mine, new DataInputStream(fromApp), toApp), "rtk-base-peer");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(int mine, DataInputStream in, OutputStream out) {
        byte[] header = new byte[10];
        while (generation.get() == mine) {
            try {
                in.readFully(header, 0, 1);
                if ((header[0] & 0xFF) != 0x5B) continue;
                in.readFully(header, 1, 9);
                byte[] data = new byte[(header[2] & 0xFF) | ((header[3] & 0xFF) << 8)];
                in.readFully(data);
                int id = header[9] & 0xFF;
                byte[] answer;
                synchronized (RtkBasePeer.class) {
                    base.received.add(id);
                    answer = answer(base, id, data);
                }
                out.write(xrtk(id, Arrays.copyOfRange(header, 4, 8), answer));
                out.flush();
            } catch (java.io.EOFException e) {
                return;
            } catch (IOException e) {
                if (String.valueOf(e.getMessage()).contains("closed")) return;
                try {
                    Thread.sleep(20);      // a pipe whose last writer ended: wait for the next one
                } catch (InterruptedException i) {
                    return;
                }
            }
        }
    }

    private static final byte[] OK = {1};

    /** The XRTK answer pack to a pack that came on the mesh to this address; null when the base is not there or it is no XRTK pack. */
    static byte[] onMesh(byte[] address, byte[] pack) {
        Base s = base;
        if (!Arrays.equals(address, s.meshAddress) || pack.length < 10 || (pack[0] & 0xFF) != 0x5B) return null;
        int length = (pack[2] & 0xFF) | ((pack[3] & 0xFF) << 8);
        if (10 + length > pack.length) return null;
        int id = pack[9] & 0xFF;
        synchronized (RtkBasePeer.class) {
            s.received.add(id);
            return xrtk(id, Arrays.copyOfRange(pack, 4, 8), answer(s, id, Arrays.copyOfRange(pack, 10, 10 + length)));
        }
    }

    private static byte[] firmware(Base s, int id, ByteBuffer in) {
        if (id == 0xF0) {
            s.fwModule = in.remaining() >= 4 ? in.getInt(0) : -1;
            s.fwReceived = null;
            return new byte[]{(byte) (s.fwModule >= 0 ? 1 : 0)};
        }
        if (id == 0xF1) {
            if (s.fwModule < 0 || in.remaining() < 6 || in.getInt(0) <= 0) return new byte[]{0};
            s.fwSize = in.getInt(0);
            s.fwBlocks = in.getShort(4);
            s.fwNext = 0;
            s.fwReceived = new java.io.ByteArrayOutputStream();
            return OK;
        }
        if (s.fwReceived != null && in.remaining() >= 4) {
            int index = in.getShort(0), size = in.getShort(2);
            if (index == s.fwNext && size == in.remaining() - 4 && s.fwReceived.size() + size <= s.fwSize) {
                s.fwReceived.write(in.array(), 4, size);
                s.fwNext++;
                if (s.fwNext == s.fwBlocks && s.fwReceived.size() == s.fwSize) {
                    s.firmware.put(s.fwModule, s.fwReceived.toByteArray());
                    s.fwReceived = null;
                    s.fwModule = -1;
                }
            }
        }
        return le(2).putShort((short) s.fwNext).array();
    }

    private static byte[] answer(Base s, int id, byte[] data) {
        switch (id) {
            case 0x01: return deviceInfo(s);
            case 0x02: return deviceStatus(s);
            case 0x03:
                if (data.length == 0) return s.stationConfig.clone();
                if (data.length != 55) return new byte[]{0};
                s.stationConfig = data.clone();
                s.workMode = data[50] & 0xFF;
                return OK;
            case 0x04:
                if (data.length == 0) return s.rtkConfig.clone();
                if (data.length != 28) return new byte[]{0};
                s.rtkConfig = data.clone();
                return OK;
            case 0x09: {
                boolean granted = s.holder == null || Arrays.equals(data, s.holder);
                if (s.holder == null) s.holder = le(4).putInt((int) System.nanoTime() | 1).array();
                return le(5).put((byte) (granted ? 1 : 0)).put(granted ? s.holder : new byte[4]).array();
            }
            case 0x0D:
                s.apn = data.clone();
                return OK;
            case 0xE2: return apply(s);
            case 0xF0:
            case 0xF1:
            case 0xF2: return firmware(s, id, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
            default:
                if (data.length == 0) {
                    byte[] kept = s.other.get(id);
                    return kept != null ? kept.clone() : OK;
                }
                s.other.put(id, data.clone());
                return OK;
        }
    }

    /** Puts the RTK config into effect: its position mode becomes the collect type; manual input (2) moves the base. */
    private static byte[] apply(Base s) {
        ByteBuffer c = ByteBuffer.wrap(s.rtkConfig).order(ByteOrder.LITTLE_ENDIAN);
        int mode = c.get(0) & 0xFF;
        if (mode == 2) {
            s.longitude = c.getDouble(4);
            s.latitude = c.getDouble(12);
            s.altitude = c.getDouble(20);
        }
        if (mode != 0) s.collectType = mode;
        s.applied = s.rtkConfig.clone();
        return OK;
    }

    /** DeviceStatus (131 bytes, the newest layout). */
    private static byte[] deviceStatus(Base s) {
        ByteBuffer b = le(131);
        b.putInt(1).put((byte) s.batteryType).put((byte) 0);
        b.putShort((short) s.voltageMv).putShort((short) s.currentMa).putShort((short) s.temperature);
        for (int i = 0; i < 12; i++) b.putShort((short) (i < 6 ? s.voltageMv / 6 : 0));
        b.put((byte) s.fixMode).put((byte) s.satellites);
        b.putDouble(s.longitude).putDouble(s.latitude).putDouble(s.altitude);
        b.putFloat(s.accuracy).putFloat(s.accuracy * 2).putFloat(0f);
        b.putInt(0).putShort((short) 0).putShort((short) 0);       // ITOW, week, diff age
        b.putShort(ByteBuffer.wrap(s.stationConfig).order(ByteOrder.LITTLE_ENDIAN).getShort(48));
        b.put((byte) 0).put((byte) s.simState).put((byte) 0).put((byte) 0);   // source, SIM state, rssi
        b.put((byte) s.systemStatus).put(new byte[4]).put((byte) s.collectType).put((byte) 100);
        b.put((byte) s.workMode);
        return b.array();
    }

    /** DeviceInfo (174 bytes). */
    private static byte[] deviceInfo(Base s) {
        ByteBuffer b = le(174);
        b.put(Arrays.copyOf(s.deviceId, 12)).put((byte) 3);
        b.position(12 + 1 + 16 + 20 + 15);
        b.putInt(0x01000000).putInt((int) s.firmwareVersion).putInt(0x01000000).putInt(0x01000000).putInt(0x01000000);
        b.put(Arrays.copyOf(s.sn.getBytes(StandardCharsets.UTF_8), 12));
        return b.array();
    }

    /** An XRTK pack: 0x5B, checksum of id and data, U16 length, the request's version, 0, id, data. */
    private static byte[] xrtk(int id, byte[] version, byte[] data) {
        int sum = id;
        for (byte x : data) sum += x & 0xFF;
        ByteBuffer b = le(10 + data.length);
        b.put((byte) 0x5B).put((byte) sum).putShort((short) data.length).put(version).put((byte) 0).put((byte) id).put(data);
        return b.array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
