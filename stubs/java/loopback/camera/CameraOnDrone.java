/*
 * Stand-in for the survey camera as the drone's flight controller reports it over the app's Emu
 * link (added to loopback.drone.DroneStub through its handle API): the module list (FC command 16,
 * route 9) names the camera module (type 14, firmware 7.2.0, a camera with the new IP scheme), and
 * the camera status (module 14 command 28, route 113: CameraStatusResult's 22 bytes) says whether
 * it is on, how many photos its card holds (the files under the card folder) and whether its
 * network is up (netState bit 0). The photo files themselves are served by CameraFilePeer.
 */
package loopback.camera;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import loopback.drone.DroneStub;

public final class CameraOnDrone {
    public static final int ROUTE_FC = (1 << 3) + 1, ROUTE_CAMERA = (14 << 3) + 1;
    public static final int MODULES = 16, STATUS = 28;
    /** CameraStatusResult.cameraStatus ON (XCamera.CAMERA_STATUS.ON). */
    public static final int ON = 1;

    public static volatile int status = ON;
    public static volatile boolean networkUp = true;

    private CameraOnDrone() {
    }

    /** The drone stand-in answers for a camera whose card holds the folders under [card]. */
    public static void install(File card) {
        status = ON;
        networkUp = true;
        DroneStub.handle(ROUTE_FC, MODULES, r -> {
            ByteBuffer b = ByteBuffer.allocate(2 + 24).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 0).put((byte) 1);                       // page 0 of 1
            b.put((byte) 14).put((byte) 1).put((byte) 0).put((byte) 1);
            b.putInt(0x01000000).putInt((7 << 24) | (2 << 16)); // hardware 1.0, firmware 7.2.0
            b.put(new byte[]{'C', 'A', 'M', '0', '0', '0', '0', '0', '0', '0', '0', '1'});
            return b.array();
        });
        DroneStub.handle(ROUTE_CAMERA, STATUS, r -> {
            ByteBuffer b = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
            b.putShort((short) status).putShort((short) photos(card));
            b.put((byte) 0).put((byte) 1).put((byte) 1).put((byte) (networkUp ? 1 : 0));
            b.putShort((short) 64).putShort((short) 24).putInt(35);
            return b.array();
        });
    }

    public static void uninstall() {
        DroneStub.handle(ROUTE_FC, MODULES, null);
        DroneStub.handle(ROUTE_CAMERA, STATUS, null);
    }

    private static int photos(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) n += f.isDirectory() ? photos(f) : 1;
        return n;
    }
}
