/*
 * Stand-in for the drone's survey camera (module type 14, route byte (14 << 3) + 1) and the FC's
 * module list that names it, on the drone stand-in's Emu link (DroneStub). It answers the camera
 * packs the app's route upload and data loop send: the module list (FC command 16: the FC and the
 * camera, both online), the camera status (camera commands 4 and 28: on, a 2000S camera or the
 * multispectral one as type says, free storage, the photo count and route mode), the multispectral
 * camera's light sensor (33) and init check (38) and the route camera config (camera command 1, kept and
 * its photo step echoed). While the drone flies a route (DroneStub's route status 2) each status
 * report counts the photos taken since the route's start. The camera runs firmware 7.2.0 (the new IP
 * scheme) with its network up; with a card folder set, its photo count is the files under it (the
 * photo files themselves are served by loopback.camera.CameraFilePeer). It also answers the SD card
 * packs of module 5 (route byte (5 << 3) + 1): the card's state (command 106, SDCardStateResult:
 * bit 0 its storage link up, bit 1 a card in: the folder set exists, or no folder is set and the card
 * holds the route's shots) and a land's photo count (command 107, the land's 32-byte name asked;
 * SDCardPhotoCountResult: that name, then the count as S32: the files under the card's folder of that
 * name, or with no folder set the route's photos when the route camera config names that land).
 * Other commands of these two modules are kept and acknowledged by DroneStub.
 */
package loopback.drone;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class SurveyCamera {

    public static final int TO_FROM = (14 << 3) + 1;
    /** Module 5's route byte, where the app asks for the SD card (OtherCommands). */
    static final int TO_FROM_SD = (5 << 3) + 1;
    /** The last route camera config the app set (SetRouteCameraConfigData), or null. */
    public static volatile byte[] routeConfig;
    /** Photos on the camera's card. */
    public static volatile int photos;
    private static volatile int lastPoint = -1;
    /** The camera's card, or null: then photos counts the route's shots. */
    public static volatile File card;
    /** The camera type its status reports: 4 the XCAM 2000S, 7 the SC2000 multispectral (light sensor, init check). */
    public static volatile int type;

    private SurveyCamera() {
    }

    /** Adds the camera to the drone stand-in (its answers replace the FC's for these packs); the camera starts with no photos. */
    public static void install() {
        routeConfig = null;
        photos = 0;
        card = null;
        lastPoint = -1;
        type = 4;
        DroneStub.handle(DroneStub.TO_FROM_FC, 16, SurveyCamera::modules);
        // Light sensor (33): time, four channels of daylight (2.5 each, scaled by 1e5), a spare word.
        DroneStub.handle(TO_FROM, 33, r -> ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (System.currentTimeMillis() / 1000)).putInt(250000).putInt(250000).putInt(250000).putInt(250000).array());
        // Multispectral init check (38): the altitude asked, isWarpfine 0 (no init has finished on this camera).
        DroneStub.handle(TO_FROM, 38, r -> ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).putInt(r.le().getInt(0)).put((byte) 0).array());
        DroneStub.handle(TO_FROM, 4, SurveyCamera::status);
        DroneStub.handle(TO_FROM, 28, SurveyCamera::status);
        DroneStub.handle(TO_FROM, 1, r -> {
            routeConfig = r.data.clone();
            return Arrays.copyOfRange(r.data, 28, 30);   // wayStep as set
        });
        DroneStub.handle(TO_FROM_SD, 106, r -> new byte[]{(byte) (card == null || card.isDirectory() ? 3 : 1)});
        DroneStub.handle(TO_FROM_SD, 107, SurveyCamera::photoCount);
    }

    /** Takes the camera off the link again. */
    public static void remove() {
        DroneStub.handle(DroneStub.TO_FROM_FC, 16, null);
        DroneStub.handle(TO_FROM, 4, null);
        DroneStub.handle(TO_FROM, 28, null);
        DroneStub.handle(TO_FROM, 1, null);
        DroneStub.handle(TO_FROM, 33, null);
        DroneStub.handle(TO_FROM, 38, null);
        DroneStub.handle(TO_FROM_SD, 106, null);
        DroneStub.handle(TO_FROM_SD, 107, null);
    }

    /** ModulesResult: one page; the FC (type 1) and the camera (type 14), status 0 (online). */
    private static byte[] modules(DroneStub.Request r) {
        ByteBuffer b = ByteBuffer.allocate(2 + 2 * 24).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0).put((byte) 1);
        int[] types = {1, 14};
        for (int type : types) {
            b.put((byte) type).put((byte) 1).put((byte) 0).put((byte) 0);
            b.putInt(0x01000000).putInt(type == 14 ? (7 << 24) | (2 << 16) : 0x01000000);
            byte[] id = Arrays.copyOf(r.address, 12);
            id[11] = (byte) type;
            b.put(id);
        }
        return b.array();
    }

    /** CameraStatusResult (22 bytes). */
    private static byte[] status(DroneStub.Request r) {
        DroneStub.State s = DroneStub.state();
        boolean flying = s.airborne && s.routeStatus == 2;
        if (flying && s.routePoint != lastPoint) {
            photos++;
            lastPoint = s.routePoint;
        }
        ByteBuffer b = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 1);                       // on
        b.putShort((short) (card != null ? files(card) : photos));
        b.put((byte) (routeConfig != null ? 130 : 0)); // route mode once a route config is set
        b.put((byte) 1);                             // firmware
        b.put((byte) type);                          // camera type
        b.put((byte) 1);                             // netState: network up
        b.putShort((short) 30000);                   // free storage
        b.putShort((short) 1);
        b.putInt(40);
        b.put((byte) 0).put((byte) 1).put((byte) 0).put((byte) 0).putShort((short) 0);
        return b.array();
    }

    /** SDCardPhotoCountResult: the land's name as asked (32 bytes), its photo count on the card. */
    private static byte[] photoCount(DroneStub.Request r) {
        byte[] name = Arrays.copyOf(r.data, 32);
        String land = cString(name, 0, 32);
        byte[] config = routeConfig;
        int count;
        if (card != null) count = files(new File(card, land));
        else count = config != null && land.equals(cString(config, 2, 24)) ? photos : 0;   // the route's folder, named by its taskID
        return ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN).put(name).putInt(count).array();
    }

    private static String cString(byte[] b, int from, int length) {
        int end = from;
        while (end < from + length && end < b.length && b[end] != 0) end++;
        return new String(b, from, end - from, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static int files(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) n += f.isDirectory() ? files(f) : 1;
        return n;
    }
}
