/*
 * Stand-in for the drone (its flight controller, reached over the app's Emu link): a UDP peer on
 * 127.0.0.1:6700, the address the app's own emulator link (SessionManager.startEmuSession, chosen
 * when SettingHelper.setAPPEmulatorEnable(true)) sends to. It reads each Emu frame (0x80, retry,
 * length, checksum, 4-byte address, payload) whose payload is an FC command (cmd, toFrom, data),
 * and answers with an Emu frame to the sender carrying the same cmd byte, toFrom and address and
 * reply data built from the request and the kept state. Each command is answered by its module
 * and id (the toFrom byte and cmd): the FC's commands (toFrom 9, module 1 index 1) and the
 * emulator's (module 30) by the drone itself: what a 'set' command sets is kept and a later 'get'
 * reads it back; the status (command 4), battery, home and route reports are made from that state
 * (emulator position, flight commands, waypoints); voltages go in the tenths of a volt the app's
 * battery reader takes. Other parts add modules and answers with handle(toFrom, id, ...); a
 * command of a module nothing plays gets no answer, as a drone without that module. Commands with
 * bit 7 set are taken without reply.
 */
package loopback.drone;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class DroneStub {

    public static final int PORT = 6700;
    /** The flight controller's route byte: module 1, index 1 (FCCommand's default). */
    public static final int TO_FROM_FC = (1 << 3) + 1;
    /** The emulator module's route byte: module 30, index 1 (EmuCommands). */
    public static final int TO_FROM_EMULATOR = (30 << 3) + 1;

    /** One received FC command. */
    public static final class Request {
        public final int cmd;          // the cmd byte as sent (bit 7: no response)
        public final int id;           // cmd without bit 7
        public final int toFrom;
        public final byte[] data;
        public final byte[] address;   // the Emu frame's 4-byte address
        public final int retry;

        Request(int cmd, int toFrom, byte[] data, byte[] address, int retry) {
            this.cmd = cmd;
            this.id = cmd & 0x7F;
            this.toFrom = toFrom;
            this.data = data;
            this.address = address;
            this.retry = retry;
        }

        public boolean noResponse() {
            return (cmd & 0x80) != 0;
        }

        /** The data read little-endian from its start. */
        public ByteBuffer le() {
            return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /** Builds the reply data for a request; null sends no reply. */
    public interface Handler {
        byte[] answer(Request request);
    }

    /** The drone's state, read by tests; positions in degrees x 1e7, heights in cm. */
    public static final class State {
        public volatile boolean emulatorOn;
        public volatile int emulatorMode;
        public volatile int latitude, longitude, altitude;          // current position
        public volatile int homeLatitude, homeLongitude, homeAltitude;
        public volatile int rtkLatitude, rtkLongitude, rtkAltitude; // emulator RTK base position
        /** The station the RTK module (RtkModule) takes corrections from. */
        public volatile int rtkStationId;
        public volatile int takeoffLatitude, takeoffLongitude, takeoffAltitude;
        public volatile int flightMode;          // last setFlight mode (1 takeoff, 2 land, 3 home, 6 hover, 7 route, 8 resume)
        public volatile int flightParam;
        public volatile boolean airborne;
        public volatile long flightTimeSeconds;
        public volatile int satellites = 0;
        public volatile int fixMode = 0;
        public volatile int voltageMv = 25200;
        public volatile int rssi = -50;
        public volatile long firmwareVersion = 0x01000000L;  // major.minor.build = 1.0.0
        public volatile long hardwareVersion = 0x01000000L;
        public volatile long aircraftType = 1;
        public volatile boolean saved;
        public volatile byte[] fcConfig = new byte[28];
        public final Map<Integer, byte[]> fcConfig2 = new ConcurrentHashMap<>();
        public volatile byte[] routeConfig;
        public final Map<Integer, byte[]> waypoints = new TreeMap<>();
        public volatile byte[] goHomeConfig = new byte[20];
        public volatile byte[] switches;
        public volatile byte[] rcData;
        /** The FC's file system (command 48): files by path, open tasks by index. */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final Map<Integer, String> tasks = new ConcurrentHashMap<>();
        public volatile int nextTask;
        /** The last file that passed its check with close (a firmware taken in), and its bytes. */
        public volatile String installedPath;
        public volatile byte[] installedData;
        /** Route flight and alarms (mission part): the waypoint the route has reached, the route's task status
         *  (RouteDataResult: 2 running, 7 done and going home, 5 done) and the FC error code command 0x19 reports. */
        public volatile int routePoint, routeStatus, flightError;
        /** A waypoint the drone stays at once there (a test holds it, as wind would), or -1. */
        public volatile int holdPoint = -1;
        /** Last data of commands without a specific answer, by "toFrom:id". */
        public final Map<String, byte[]> other = new ConcurrentHashMap<>();
        /** A route stopped by a hover (6) while it ran (7, 8): the route report says stopped until another command. */
        public volatile boolean routeStopped;
    }

    private static final Object LOCK = new Object();
    private static DatagramSocket socket;
    private static Thread thread;
    private static volatile State state = new State();
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static final List<Request> received = new ArrayList<>();

    private DroneStub() {
    }

    /**
     * Starts the peer on 127.0.0.1:6700 once; later calls do nothing. A copy of this class in
     * another class loader (a test sandbox) that still holds the port is closed and replaced.
     */
    public static void start() {
        synchronized (LOCK) {
            if (socket != null && !socket.isClosed()) return;
            Object previous = System.getProperties().get(SOCKET_PROPERTY);
            if (previous instanceof DatagramSocket) ((DatagramSocket) previous).close();
            // A closed socket whose receive is still blocked in another thread frees the port only
            // once that thread has woken: the bind is tried again for a while.
            for (int attempt = 0; socket == null || socket.isClosed(); attempt++) {
                try {
                    DatagramSocket s = new DatagramSocket(null);
                    try {
                        s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
                    } catch (Exception e) {
                        s.close();
                        throw e;
                    }
                    socket = s;
                    System.getProperties().put(SOCKET_PROPERTY, s);
                } catch (Exception e) {
                    if (attempt == 100) throw new IllegalStateException("drone stand-in can't bind 127.0.0.1:" + PORT, e);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            thread = new Thread(DroneStub::serve, "drone-stub");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static final String SOCKET_PROPERTY = "loopback.drone.socket";

    /** Turns on the app's own emulator setting, so SessionManager.startLocal takes the Emu link. */
    public static void useEmulatorLink() {
        com.ralranix.geomatics.utils.sp.SettingHelper.INSTANCE.setAPPEmulatorEnable(true);
    }

    /** Clears the state and the log (handlers stay). */
    public static void reset() {
        synchronized (LOCK) {
            faults.clear();
            state = new State();
            received.clear();
        }
    }

    public static State state() {
        return state;
    }

    /** Every request received so far, oldest first. */
    public static List<Request> received() {
        synchronized (LOCK) {
            return new ArrayList<>(received);
        }
    }

    /** How many requests with this command id (bit 7 ignored) arrived. */
    public static int count(int id) {
        int n = 0;
        for (Request r : received()) if (r.id == id) n++;
        return n;
    }

    /** The last request with this command id, or null. */
    public static Request last(int id) {
        List<Request> all = received();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).id == id) return all.get(i);
        return null;
    }

    /** Answers command id of the module on route toFrom with handler instead of the built-in answer; null removes it. */
    public static void handle(int toFrom, int id, Handler handler) {
        if (handler == null) handlers.remove(toFrom + ":" + id);
        else handlers.put(toFrom + ":" + id, handler);
    }

    private static final Map<Integer, int[]> faults = new ConcurrentHashMap<>();

    /** The next count replies to command id are lost on the way (the app sees a timeout). */
    public static void dropReplies(int id, int count) {
        faults.put(id, new int[]{count, 0});
    }

    /** The next count replies to command id arrive with a wrong checksum. */
    public static void garbleReplies(int id, int count) {
        faults.put(id, new int[]{count, 1});
    }

    // ---------------------------------------------------------------- transport

    private static void serve() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramSocket s = socket;
            if (s == null || s.isClosed()) return;
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                byte[] frame = Arrays.copyOf(p.getData(), p.getLength());
                byte[] reply = onFrame(frame);
                if (reply != null) {
                    s.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
                }
            } catch (Exception e) {
                if (s.isClosed()) return;
            }
        }
    }

    /** One Emu frame in, the reply frame out (null: none). */
    static byte[] onFrame(byte[] frame) {
        if (frame.length < 10 || (frame[0] & 0xFF) != 0x80) return null;
        int length = frame[2] & 0xFF;
        // A payload over 255 bytes (a file block) is sent whole with its length byte wrapped.
        if (frame.length > 8 + 255 && ((frame.length - 8) & 0xFF) == length) length = frame.length - 8;
        if (frame.length < 8 + length || length < 2) return null;
        byte[] payload = Arrays.copyOfRange(frame, 8, 8 + length);
        if (checksum(payload) != (frame[3] & 0xFF)) return null;
        byte[] address = Arrays.copyOfRange(frame, 4, 8);
        Request r = new Request(payload[0] & 0xFF, payload[1] & 0xFF,
                Arrays.copyOfRange(payload, 2, payload.length), address, frame[1] & 0xFF);
        synchronized (LOCK) {
            received.add(r);
        }
        byte[] data;
        synchronized (state) {
            data = answer(r);
        }
        if (data == null || r.noResponse()) return null;
        byte[] out = new byte[2 + data.length];
        out[0] = (byte) r.cmd;
        out[1] = (byte) r.toFrom;
        System.arraycopy(data, 0, out, 2, data.length);
        byte[] reply = new byte[8 + out.length];
        reply[0] = (byte) 0x80;
        reply[1] = (byte) state.rssi;
        reply[2] = (byte) out.length;
        reply[3] = (byte) checksum(out);
        int[] fault = faults.get(r.id);
        if (fault != null && fault[0] > 0) {
            fault[0]--;
            if (fault[1] == 0) return null;
            reply[3] = (byte) ~reply[3];
        }
        System.arraycopy(address, 0, reply, 4, 4);
        System.arraycopy(out, 0, reply, 8, out.length);
        return reply;
    }

    private static int checksum(byte[] b) {
        int sum = 0;
        for (byte x : b) sum += x & 0xFF;
        return sum & 0xFF;
    }

    // ---------------------------------------------------------------- answers

    private static final byte[] OK = {1};

    /**
     * The reply data to one command (null: none), by its module and id: a handler added for them,
     * else the FC's or the emulator's own answer; another module's command is kept and acknowledged
     * if a handler plays that module, else it gets no answer.
     */
    private static byte[] answer(Request r) {
        Handler h = handlers.get(r.toFrom + ":" + r.id);
        if (h != null) return h.answer(r);
        State s = state;
        if (r.toFrom == TO_FROM_FC) return fc(r, s);
        if (r.toFrom == TO_FROM_EMULATOR) return emulator(r, s);
        // the RTK module's setRTKConfig (module 3) and the X-Link's CORS config (module 5), kept as set
        if ((r.toFrom >> 3 == 3 && r.id == 2) || (r.toFrom >> 3 == 5 && r.id == 109)) return kept(r, s);
        for (String key : handlers.keySet()) if (key.startsWith(r.toFrom + ":")) return kept(r, s);
        return null;
    }

    /** The FC's commands (module 1). */
    private static byte[] fc(Request r, State s) {
        switch (r.id) {
            case 1: return fcInfo(r, s);
            case 2: return getConfig(r, s);
            case 3:
                if (r.data.length == 28) s.fcConfig = r.data.clone();
                else if (r.data.length > 0) s.fcConfig2.put(r.data[0] & 0xFF, r.data.clone());
                return OK;
            case 4: return fcData(s);
            case 5: s.rcData = r.data.clone(); return OK;
            case 6: return setFlight(r, s);
            case 7: return s.routeConfig != null ? s.routeConfig.clone() : routeConfigFromWaypoints(s);
            case 8: s.routeConfig = r.data.clone(); return OK;
            case 9: return routeData(s);
            case 10: {
                // The point as it was set, without its leading index byte.
                byte[] wp = r.data.length > 0 ? s.waypoints.get(r.data[0] & 0xFF) : null;
                return wp != null ? Arrays.copyOfRange(wp, 1, wp.length) : new byte[]{0};
            }
            case 11:
                if (r.data.length > 0) s.waypoints.put(r.data[0] & 0xFF, r.data.clone());
                return r.data.length > 0 ? OK : new byte[]{0};
            case 13: s.switches = r.data.clone(); return OK;
            case 20: return battery(s);
            case 25: return command0x19(s);
            case 28: s.goHomeConfig = r.data.clone(); return OK;
            case 29: return homeInfo(s);
            case 26: return tapAndGo(r, s);
            case 44: return setEmulator(r, s);
            case 48: return fcFile(r, s);
            default: return kept(r, s);
        }
    }

    /** A command without a specific answer: its data kept and acknowledged; without data, what was kept read back. */
    private static byte[] kept(Request r, State s) {
        String key = r.toFrom + ":" + r.id;
        if (r.data.length == 0) {
            byte[] kept = s.other.get(key);
            return kept != null ? kept.clone() : OK;
        }
        s.other.put(key, r.data.clone());
        return OK;
    }

    private static ByteBuffer out(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** FCInfoResult: 12-byte id (the addressed endpoint, thrice), type, hw, fw, flight time. */
    private static byte[] fcInfo(Request r, State s) {
        ByteBuffer b = out(28);
        for (int i = 0; i < 3; i++) b.put(r.address);
        b.putInt((int) s.aircraftType).putInt((int) s.hardwareVersion)
                .putInt((int) s.firmwareVersion).putInt((int) s.flightTimeSeconds);
        return b.array();
    }

    /** Command 2: no data reads the 28-byte config; with a selector, what was set for it (else the request). */
    private static byte[] getConfig(Request r, State s) {
        if (r.data.length == 0) return s.fcConfig.clone();
        byte[] kept = s.fcConfig2.get(r.data[0] & 0xFF);
        return kept != null ? kept.clone() : r.data.clone();
    }

    private static byte[] setFlight(Request r, State s) {
        if (r.data.length < 1) return new byte[]{0};
        int mode = r.data[0] & 0xFF;
        s.routeStopped = mode == 6 && (s.routeStopped || s.flightMode == 7 || s.flightMode == 8);
        s.flightMode = mode;
        s.flightParam = r.data.length > 1 ? r.data[1] & 0xFF : 0;
        switch (mode) {
            case 1: // take off from where it stands
                s.airborne = true;
                s.takeoffLatitude = s.latitude;
                s.takeoffLongitude = s.longitude;
                s.takeoffAltitude = s.altitude;
                break;
            case 2: // land
                s.airborne = false;
                break;
            case 3: // go home: back over the home point
                s.latitude = s.homeLatitude;
                s.longitude = s.homeLongitude;
                s.airborne = false;
                break;
            case 7: case 8: // start or resume the route
                s.airborne = true;
                if (mode == 7) s.routePoint = 0;   // mission part: a started route flies from its first point
                s.routeStatus = 2;
                break;
            default:
                break;
        }
        return OK;
    }

    /** FCDataResult from the state (the 49 bytes its readers take). */
    private static byte[] fcData(State s) {
        if (s.airborne) s.flightTimeSeconds++;
        ByteBuffer b = out(49);
        b.putInt((int) s.flightTimeSeconds);
        b.put((byte) 1);                       // RCType
        b.put((byte) s.rssi);                  // RCRSSI
        b.put((byte) s.flightMode);
        b.put((byte) flightStatus(s));         // FlightStatus
        b.putShort((short) 0);                 // DiffAge
        b.put((byte) 0);                       // HeadingAccuracy
        b.putShort((short) 0);                 // SensorState
        b.putShort((short) 0);                 // StationID
        b.put((byte) s.satellites);
        b.put((byte) 0);                       // SatelliteAccuracy
        b.putInt(s.homeLongitude).putInt(s.homeLatitude);
        b.putInt(s.longitude).putInt(s.latitude);
        b.putInt(s.airborne ? s.altitude - s.takeoffAltitude : 0);  // height over take-off
        b.putShort((short) 0).putShort((short) 0).putShort((short) 0); // heading, speeds
        b.putShort((short) (s.voltageMv / 100));              // tenths of a volt
        b.putShort((short) Math.max(0, s.altitude / 10));
        b.put((byte) s.fixMode);
        b.put((byte) 0);                       // SonarEnabled
        return b.array();
    }

    /** BatteryStatus (58 bytes): voltage from the state, charge falling with flight time. */
    private static byte[] battery(State s) {
        ByteBuffer b = out(58);
        b.put((byte) 1).put((byte) 1).put((byte) 1);
        b.putShort((short) (s.voltageMv / 100));                // tenths of a volt (Battery.update)
        b.put((byte) 6);
        b.putInt(16000).putInt(16000).putInt(0);
        b.putShort((short) (s.airborne ? -2000 : 0));
        int soc = (int) Math.max(0, 100 - s.flightTimeSeconds / 60);
        b.putInt(soc * 16000 / 100 * 3600 / 20000);  // remaining seconds of 16000 mAh at 20 A
        for (int i = 0; i < 12; i++) b.putShort((short) (i < 6 ? s.voltageMv / 6 : 0)); // cells, mV
        for (int i = 0; i < 3; i++) b.putShort((short) 250);                               // temperatures, tenths of °C
        b.putShort((short) (soc * 10)).putShort((short) 0);                                // SOC in tenths of %
        return b.array();
    }

    /** HomeInfoResult (48 bytes): the go-home config, take-off point and the power-on (emulator) point. */
    private static byte[] homeInfo(State s) {
        ByteBuffer b = out(48);
        byte[] g = s.goHomeConfig;
        b.put(g, 0, Math.min(3, g.length));
        b.position(4);
        b.putInt(s.homeLongitude).putInt(s.homeLatitude);
        ByteBuffer gc = ByteBuffer.wrap(Arrays.copyOf(g, 20)).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(gc.getShort(12)).putShort(gc.getShort(14));
        b.position(20);
        b.putInt(s.takeoffLongitude).putInt(s.takeoffLatitude).putInt(s.takeoffAltitude);
        b.putInt(s.homeLongitude).putInt(s.homeLatitude).putInt(s.homeAltitude);
        return b.array();
    }

    /** RouteConfigResult (20 bytes) when none was set: the number of waypoints kept. */
    private static byte[] routeConfigFromWaypoints(State s) {
        byte[] b = new byte[20];
        b[16] = (byte) s.waypoints.size();
        return b;
    }

    /**
     * RouteDataResult (40 bytes): the task info (the custom block set with the route config), voltage,
     * the route's first, last and current point and the task status. While the route is flown
     * (setFlight 7 or 8, airborne) each report finds the drone one waypoint further, at that point and height
 * (unless held at holdPoint);
     * after the last one it reports the route done and going home (7), then landed and done (5).
     */
    private static byte[] routeData(State s) {
        ByteBuffer b = out(40);
        if (s.routeConfig != null) b.put(s.routeConfig, 0, Math.min(16, s.routeConfig.length));
        b.position(32);
        b.putShort((short) (s.voltageMv / 100)).putShort((short) (s.voltageMv / 100));   // tenths of a volt
        int n = s.waypoints.size();
        b.put((byte) 0).put((byte) Math.max(0, n - 1));
        if (s.airborne && (s.flightMode == 7 || s.flightMode == 8) && n > 0) {
            if (s.routeStatus == 2 && s.routePoint == s.holdPoint) { /* held there */ }
            else if (s.routeStatus == 2 && s.routePoint < n - 1) s.routePoint++;
            else if (s.routeStatus == 2) s.routeStatus = 7;
            else if (s.routeStatus == 7) s.airborne = false;
            byte[] wp = s.waypoints.get(s.routePoint);
            if (wp != null && wp.length >= 9) {
                ByteBuffer w = ByteBuffer.wrap(wp).order(ByteOrder.LITTLE_ENDIAN);
                s.longitude = w.getInt(1);
                s.latitude = w.getInt(5);
                s.altitude = s.takeoffAltitude + w.getShort(9) * 10;   // the point's height (dm) over take-off
            }
        } else if (s.routeStatus == 7) {
            s.routeStatus = 5;
        }
        // a route stopped by a hover reports 4 (survey home); a route flown without a started task 2
        int status = s.routeStatus != 0 ? s.routeStatus : s.airborne && (s.flightMode == 7 || s.flightMode == 8) ? 2 : s.airborne ? 1 : 0;
        b.put((byte) s.routePoint).put((byte) (s.routeStopped ? 4 : status));
        return b.array();
    }

    /** Command 0x19: altitude (cm), the FC error code the app's alarms read (FlightState), sonar off. */
    private static byte[] command0x19(State s) {
        return out(6).putInt(s.altitude).put((byte) s.flightError).put((byte) 0).array();
    }

    /** Command 44: 132-byte frame starts the emulator at its position; the 4-byte frame stops (0) or checks (1) it. */
    private static byte[] setEmulator(Request r, State s) {
        if (r.data.length < 1) return new byte[]{0};
        int start = r.data[0] & 0xFF;
        if (r.data.length >= 132) {
            ByteBuffer d = r.le();
            s.emulatorOn = start == 1;
            s.longitude = d.getInt(52);
            s.latitude = d.getInt(56);
            s.altitude = d.getInt(60);
            s.homeLongitude = d.getInt(88);
            s.homeLatitude = d.getInt(92);
            s.homeAltitude = d.getInt(96);
            s.satellites = d.get(102) & 0xFF;
            s.fixMode = d.get(103) & 0xFF;
            s.emulatorMode = d.get(130) & 0xFF;
            if (d.get(131) != 0) {   // Restart
                s.airborne = false;
                s.flightTimeSeconds = 0;
            }
            return OK;
        }
        if (start == 0) {
            s.emulatorOn = false;
            return OK;
        }
        return new byte[]{(byte) (s.emulatorOn ? 1 : 0)};
    }

    /** Command 48, the FC file system: open (1), write (3), check-close (5), close (6), delete (8). */
    private static byte[] fcFile(Request r, State s) {
        if (r.data.length < 4) return new byte[]{0, 1, 19, 0};
        ByteBuffer d = r.le();
        int op = r.data[0] & 0xFF;
        switch (op) {
            case 1: {
                int mode = r.data[2] & 0xFF;
                String path = cString(r.data, 8);
                ByteBuffer b = out(12).put((byte) 1);
                if ((mode & 1) == 0) {
                    s.files.put(path, new byte[0]);
                } else if (!s.files.containsKey(path)) {
                    return b.put((byte) 1).put((byte) 4).array();   // RESULT_ERR, FR_NO_FILE
                }
                int task = s.nextTask % 255 + 1;
                s.nextTask = task;
                s.tasks.put(task, path);
                b.put((byte) 0).put((byte) 0).put((byte) task);
                b.putInt(task).putInt(s.files.get(path).length);
                return b.array();
            }
            case 3: {
                int task = r.data[1] & 0xFF;
                int len = d.getShort(4) & 0xFFFF;
                long address = d.getInt(8) & 0xFFFFFFFFL;
                String path = s.tasks.get(task);
                ByteBuffer b = out(12).put((byte) 3);
                if (path == null) return b.put((byte) 1).put((byte) 9).array();       // FR_INVALID_OBJECT
                byte[] file = s.files.get(path);
                if (address > file.length || 12 + len > r.data.length) {
                    return b.put((byte) 2).put((byte) 0).array();                       // RESULT_BUSY
                }
                byte[] grown = Arrays.copyOf(file, (int) address + len);
                System.arraycopy(r.data, 12, grown, (int) address, len);
                s.files.put(path, grown);
                b.put((byte) 0).put((byte) 0).put((byte) 0);
                b.putShort((short) len).putShort((short) 0).putInt((int) (address + len));
                return b.array();
            }
            case 5: {
                int task = r.data[1] & 0xFF;
                int mode = r.data[2] & 0xFF;
                long want = r.data.length >= 12 ? d.getInt(4) & 0xFFFFFFFFL : -1;
                long wantLength = r.data.length >= 12 ? d.getInt(8) & 0xFFFFFFFFL : -1;
                String path = s.tasks.get(task);
                ByteBuffer b = out(12).put((byte) 5);
                if (path == null) return b.put((byte) 1).put((byte) 9).array();
                byte[] file = s.files.get(path);
                long sum = 0;
                for (byte x : file) sum += x & 0xFF;
                boolean pass = (sum & 0xFFFFFFFFL) == want && file.length == wantLength;
                if (pass && mode == 1) {
                    s.tasks.remove(task);
                    s.files.remove(path);
                    s.installedPath = path;
                    s.installedData = file;
                }
                b.put((byte) (pass ? 0 : 7)).put((byte) 0).put((byte) 0);
                b.putInt((int) sum).putInt(file.length);
                return b.array();
            }
            case 6: {
                boolean known = s.tasks.remove(r.data[1] & 0xFF) != null;
                return new byte[]{6, (byte) (known ? 0 : 1), (byte) (known ? 0 : 9), 0};
            }
            case 8: {
                int mode = r.data[1] & 0xFF;
                String path = cString(r.data, 4);
                boolean found = false;
                for (String f : new ArrayList<>(s.files.keySet())) {
                    // 0: that file; 1: it and all under it (all, with no path); 2: every temporary file.
                    boolean hit = mode == 2 || f.equals(path)
                            || (mode == 1 && (path.isEmpty() || f.startsWith(path + "/")));
                    if (hit) {
                        s.files.remove(f);
                        s.tasks.values().remove(f);
                        found = true;
                    }
                }
                return new byte[]{8, 0, (byte) (found ? 0 : 4), 0};
            }
            default:
                return new byte[]{(byte) op, 1, 19, 0};                                 // FR_INVALID_PARAMETER
        }
    }

    private static String cString(byte[] data, int from) {
        int end = from;
        while (end < data.length && data[end] != 0) end++;
        return new String(data, from, Math.max(0, end - from), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Module 30 command 1 (Emulator): 0x3001 sets the UAV (1) or RTK (2) position; 0xF001 resets; 0xF002 saves. */
    private static byte[] emulator(Request r, State s) {
        if (r.data.length < 2) return new byte[]{0};
        ByteBuffer d = r.le();
        int command = d.getShort(0) & 0xFFFF;
        switch (command) {
            case 0x3001: {
                if (r.data.length < 20) return new byte[]{0};
                int object = d.getShort(4) & 0xFFFF;
                int lat = d.getInt(8), lon = d.getInt(12), alt = d.getInt(16) * 10; // tenths of m to cm
                if (object == 2) {
                    s.rtkLatitude = lat;
                    s.rtkLongitude = lon;
                    s.rtkAltitude = alt;
                } else {
                    s.latitude = lat;
                    s.longitude = lon;
                    s.altitude = alt;
                    if (!s.airborne) {
                        s.homeLatitude = lat;
                        s.homeLongitude = lon;
                        s.homeAltitude = alt;
                    }
                }
                return OK;
            }
            case 0xF001:
                state = new State();
                return OK;
            case 0xF002:
                s.saved = true;
                return OK;
            default:
                return new byte[]{0};
        }
    }

    // ---------------------------------------------------------------- flight status and tap-and-go (survey home)

    /** The FlightStatus codes the app reads (survey FlightStatus): 1 stopped on the ground; in the air 3 take-off, 8 route, else 9 hover. */
    private static int flightStatus(State s) {
        if (!s.airborne) return 1;
        return s.flightMode == 1 ? 3 : s.flightMode == 7 || s.flightMode == 8 ? 8 : 9;
    }

    /** Command 26 (SetTapAndGoToFCData): an airborne drone flies to the target (longitude at 4, latitude at 8). */
    private static byte[] tapAndGo(Request r, State s) {
        if (!s.airborne || r.data.length < 12) return new byte[]{0};
        s.longitude = r.le().getInt(4);
        s.latitude = r.le().getInt(8);
        return OK;
    }

    // ---------------------------------------------------------------- the file system for handlers (survey upgrade)

    /** Command 48 as the FC's file system answers it: for a handler that changes what some requests carry. */
    public static byte[] fileSystem(Request r) {
        synchronized (state) {
            return fcFile(r, state);
        }
    }
}
