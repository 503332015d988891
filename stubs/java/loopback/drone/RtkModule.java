/*
 * Stand-in for the drone's RTK module (module type 3, route byte (3 << 3) + 1) as the flight
 * controller reports it, on the drone stand-in's Emu link and behind the IoT server (DroneStub's
 * handlers). install() lists it in the FC's module list (FC command 16: one page, the FC and the
 * RTK module, both online; it takes the place of another part's list, as the survey camera's) and
 * answers the RTK status (command 23, RTKStatusResult's 32 bytes) from the drone's state: the
 * station the module takes corrections from (State.rtkStationId), the base's position (the
 * emulator's RTK base), and while the drone reports an RTK fix (fix mode 6) a full correction rate,
 * a one-second age and the network as their path (RTCM mask bit 3); the GPS week and time of week
 * from the clock. Its other commands are kept and acknowledged by DroneStub.
 */
package loopback.drone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class RtkModule {

    public static final int TO_FROM = (3 << 3) + 1;
    /** The GPS epoch (1980-01-06) in Unix milliseconds, and GPS time's lead over UTC (18 s). */
    private static final long GPS_EPOCH = 315964800000L, LEAP = 18000L, WEEK = 604800000L;

    private RtkModule() {
    }

    /** Adds the RTK module to the drone stand-in. */
    public static void install() {
        DroneStub.handle(DroneStub.TO_FROM_FC, 16, RtkModule::modules);
        DroneStub.handle(TO_FROM, 23, r -> status(DroneStub.state()));
    }

    /** Takes the module off the link again. */
    public static void remove() {
        DroneStub.handle(DroneStub.TO_FROM_FC, 16, null);
        DroneStub.handle(TO_FROM, 23, null);
    }

    /** ModulesResult: one page; the FC (type 1) and the RTK module (type 3), status 0 (online). */
    private static byte[] modules(DroneStub.Request r) {
        ByteBuffer b = ByteBuffer.allocate(2 + 2 * 24).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0).put((byte) 1);
        for (int type : new int[]{1, 3}) {
            b.put((byte) type).put((byte) 1).put((byte) 0).put((byte) 0);
            b.putInt(0x01000000).putInt(0x01000000);
            byte[] id = Arrays.copyOf(r.address, 12);
            id[11] = (byte) type;
            b.put(id);
        }
        return b.array();
    }

    /** RTKStatusResult (32 bytes) from the state. */
    private static byte[] status(DroneStub.State s) {
        boolean fixed = s.fixMode == 6;
        long gps = System.currentTimeMillis() - GPS_EPOCH + LEAP;
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) s.rtkStationId);
        b.putShort((short) (fixed ? 100 : 0));                  // RTCM: share of corrections received
        b.putInt(s.rtkLongitude).putInt(s.rtkLatitude).putInt(s.rtkAltitude);
        b.put((byte) (fixed ? 1 : 0));                          // DiffAge, s
        b.put((byte) 0).put((byte) 0);                          // RF_RSSI, RF_Channel: no radio
        b.put((byte) (fixed ? 80 : 0));                         // Net_RSSI
        b.put((byte) 0).put((byte) (fixed ? 100 : 0));          // RF_RTCM, NET_RTCM
        b.putShort((short) (gps / WEEK)).putInt((int) (gps % WEEK));
        b.putShort((short) 0);                                  // NetRTKStatus: no station fault
        b.put((byte) 0);                                        // Device: RTCM
        b.put((byte) (fixed ? 1 << 3 : 0));                     // RTCMMask: bit 3, the network
        return b.array();
    }
}
