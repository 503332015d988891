/*
 * Drives agri.location.LocationManager with GPS fixes injected through Robolectric's shadow
 * LocationManager and checks what reaches a registered listener. The test first waits for the
 * manager to start and for a GPS listener to appear on the device manager. It then waits for the
 * expected network failure, feeds two positions one at a time and checks each reported Location
 * and the manager's last location. After stopLocation it keeps injecting fixes and expects the
 * listener to get no more.
 */
package com.ralranix.agri.location;

import static com.ralranix.geomatics.geosurvey.shell.SignedIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.ralranix.geomatics.geosurvey.shell.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Location: agri.location.LocationManager over AMap's served client, as the map
 * screens use it (XStation's HomeActivity, the home map's LocationProvider). AMap's client runs in
 * the app's process and takes the device's GPS fixes from Android's LocationManager (here
 * Robolectric's); its network location finds no cell or Wi-Fi here and fails without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    /**
     * Builds a GPS-provider fix with fixed altitude 512.5 and accuracy 3, so the test can check
     * altitude without regard to position.
     */
    private static android.location.Location fix(double lat, double lng) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAltitude(512.5);
        fix.setAccuracy(3f);
        // Wall-clock and elapsed-realtime stamps are both set to the present, so every fix
        // injected in a loop carries current times.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void gpsFixReachesListenersInWgs84AndNetworkFailureIsPassedOn() {
        Application app = StartScreen.open().app;
        // Fine and coarse location are granted before the manager starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager device = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager gps = shadowOf(device);
        // Without the GPS provider enabled, simulated fixes would have no enabled provider to
        // arrive through.
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        LocationManager manager = new LocationManager(app);
        List<Location> fixes = new ArrayList<>();
        List<Integer> failures = new ArrayList<>();
        manager.addLocationListener(new ILocationChangeListener() {
            @Override public void onLocationChange(Location location) { fixes.add(location); }
            @Override public void onGettingLocationFail(int errorCode, String message) { failures.add(errorCode); }
        });
        manager.startLocation();
        // Start-up counts as done only once a GPS listener is registered on the device manager, so
        // fixes injected later have a receiver.
        assertTrue(waitUntil(5000, () -> manager.isStarted()
                && !gps.getLocationUpdateListeners(android.location.LocationManager.GPS_PROVIDER).isEmpty()));
        // no fix yet: AMap's network location has nothing to send (code 13) and the last location stays empty
        assertTrue(waitUntil(5000, () -> !failures.isEmpty()));
        assertEquals(13, (int) failures.get(0));
        // With no fix received yet, the last location still reads latitude 0.0.
        assertEquals(0.0, manager.getLastLocation().getLat(), 0);

        // Two nearby points, about 11 m apart in latitude and 19 m in longitude, each checked
        // separately.
        double[][] track = {{30.0, 104.0}, {30.0001, 104.0002}};
        for (double[] p : track) {
            int before = fixes.size();
            // the receiver keeps sending its fix, as a GPS does
            assertTrue("fix " + p[0] + " not reported", waitUntil(8000, () -> {
                // waitUntil polls this supplier, so the fix is injected again on every poll until
                // the listener count grows.
                gps.simulateLocation(fix(p[0], p[1]));
                return fixes.size() > before;
            }));
            // AMap reports GCJ-02 in China; the manager turns it back to WGS-84 (within a metre)
            Location got = fixes.get(fixes.size() - 1);
            // A 1e-5 degree tolerance is about 1.1 m of latitude, the "within a metre" bound after
            // the GCJ-02 to WGS-84 conversion.
            assertEquals(p[0], got.getLat(), 1e-5);
            assertEquals(p[1], got.getLng(), 1e-5);
            assertEquals(512.5, got.getAltitude(), 0.01);
            assertEquals(1, got.getLocationType()); // a GPS fix
            assertEquals(p[0], manager.getLastLocation().getLat(), 1e-5);
        }

        manager.stopLocation();
        int reported = fixes.size();
        // The supplier always returns false, so this runs the full 3 s and keeps injecting fixes;
        // the result is ignored.
        waitUntil(3000, () -> {
            gps.simulateLocation(fix(30.0002, 104.0));
            return false;
        });
        // The count taken just after stopLocation must not change, although fixes kept arriving at
        // the device manager.
        assertEquals("no fix after stopLocation", reported, fixes.size());
    }
}
