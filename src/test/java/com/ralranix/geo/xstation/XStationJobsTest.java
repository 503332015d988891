package com.ralranix.geo.xstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ralranix.geo.xstation.device.model.DeviceDataRepo;
import com.ralranix.geo.xstation.device.model.XStationStatus;
import com.ralranix.geo.xstation.device.TCPSessionProxy;
import com.ralranix.geo.xstation.model.FlightTaskNew;
import com.ralranix.geo.xstation.utils.HdTileDownloader;
import com.ralranix.agri.map.osmdroid.tilesource.HDLocalTileSource;
import org.osmdroid.tileprovider.modules.SqlTileWriter;
import com.ralranix.geo.xstation.ui.dialog.XStationDetailsDialogFragment;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;
import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.ByteArrayOutputStream;
import com.ralranix.geo.xstation.ui.fragment.XStationDetailsFragment;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.xa.kit.widget.item.TextSaoItem;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import loopback.cloud.CloudStub;
import loopback.cloud.XStationEndpoints;
import loopback.xstation.XStationPeer;

/**
 * XStation details (XStationDetailsDialogFragment, which the station's home opens from its setting
 * button) on the started program: the station's data made by the test, the camera configurations
 * published on the DPS server (the cloud stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XStationJobsTest {
    private FragmentActivity activity;

    @Before
    public void start() {
        activity = (FragmentActivity) SignedIn.open().activity();
        XStationEndpoints.cameraConfigs().clear();
        DeviceDataRepo.getInstance().reset();
    }

    private static void publish(String id, int version, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("cameraMode", "X-" + id);
        row.addProperty("handleMode", 1);
        row.addProperty("version", version);
        row.addProperty("versionName", name);
        XStationEndpoints.cameraConfigs().add(row);
    }

    private XStationDetailsFragment openDetails() {
        XStationDetailsDialogFragment dialog = new XStationDetailsDialogFragment();
        dialog.show(activity.getSupportFragmentManager());
        waitFor(() -> dialog.isAdded() && !dialog.getChildFragmentManager().getFragments().isEmpty()
                && dialog.getChildFragmentManager().getFragments().get(0).getView() != null);
        return (XStationDetailsFragment) dialog.getChildFragmentManager().getFragments().get(0);
    }

    static void waitFor(BooleanSupplier condition) {
        waitFor(8, condition);
    }

    static void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) out.addAll(texts(f.getView()));
        }
        return out;
    }

    /** Details: the station's own data shows; a newer camera configuration on the DPS server is flagged and offered. */
    @Test
    @Ignore("BaseDialogFragment cannot inflate here yet: support_dialog_base names QMUITopBarLayout without its package, and QMUI 2.0.1 needs androidx.core 1.5 (WindowInsetsCompat.Type); the pom has 1.3.2")
        public void newerCameraConfigurationIsFlaggedAndOffered() {
        XStationStatus station = DeviceDataRepo.getInstance().getXstationStatusData();
        station.getDeviceInfo().setSn("XS-0042");
        station.getDeviceInfo().setCameraParasVer(3);
        station.getDeviceInfo().setCameraParasVerName("v3");
        publish("c4", 4, "v4");
        publish("c5", 5, "v5");

        XStationDetailsFragment details = openDetails();
        TextSaoItem camera = details.requireView().findViewById(R.id.cameraConfigurationView);
        waitFor(camera::getBadgeVisible);
        assertTrue(camera.getBadgeVisible());
        assertEquals("XS-0042", String.valueOf(((TextSaoItem) details.requireView().findViewById(R.id.SNView)).getText()));

        camera.findViewById(com.xa.xdk.R.id.ctn_item).performClick();
        String offer = activity.getString(R.string.xstation_text_discover_new_version);
        waitFor(() -> dialogTexts().stream().anyMatch(t -> t.startsWith(offer)));
        assertTrue(dialogTexts().contains(offer + "v3"));
        assertTrue(CloudStub.calls().stream().anyMatch(c -> "latestPublish".equals(c.param("act"))));
    }

    /** A station already at the latest configuration gets no flag and is told so. */
    @Test
    @Ignore("BaseDialogFragment cannot inflate here yet: support_dialog_base names QMUITopBarLayout without its package, and QMUI 2.0.1 needs androidx.core 1.5 (WindowInsetsCompat.Type); the pom has 1.3.2")
        public void latestCameraConfigurationIsNotOffered() {
        DeviceDataRepo.getInstance().getXstationStatusData().getDeviceInfo().setCameraParasVer(5);
        publish("c5", 5, "v5");

        XStationDetailsFragment details = openDetails();
        TextSaoItem camera = details.requireView().findViewById(R.id.cameraConfigurationView);
        waitFor(() -> CloudStub.calls().stream().anyMatch(c -> "latestPublish".equals(c.param("act"))));
        camera.findViewById(com.xa.xdk.R.id.ctn_item).performClick();
        String latest = activity.getString(R.string.xstation_text_least_version);
        waitFor(() -> dialogTexts().contains(latest));
        assertFalse(camera.getBadgeVisible());
        assertTrue(dialogTexts().contains(latest));
    }

    /** A PNG tile of one colour. */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Tile download: the station's image tiles of a task's area come over its TCP link; tiles it lacks count as failed. */
    @Test
    public void tilesOfATaskComeFromTheStation() throws Exception {
        double lat = 23.12345, lng = 113.12345;
        byte[] tile = png();
        for (int z = 1; z <= 3; z++) {
            int n = 1 << z;
            int x = (int) Math.floor((lng + 180) / 360 * n);
            double r = Math.toRadians(lat);
            int y = (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n);
            XStationPeer.putTile(z, x, y, tile);
        }
        // the station's home opens the image link on resume; the RC then joins the station to it
        TCPSessionProxy.INSTANCE.open();
        waitFor(() -> {
            try {
                XStationPeer.connectTo(1234);
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        waitFor(TCPSessionProxy.INSTANCE::isOpen);

        FlightTaskNew task = new FlightTaskNew();
        List<ILatLng> bounds = new ArrayList<>();
        bounds.add(new LatLng(lat, lng));
        bounds.add(new LatLng(lat, lng + 0.00001));
        bounds.add(new LatLng(lat + 0.00001, lng + 0.00001));
        task.setBounds(bounds);
        // as TileDownloadDialogFragment's start button does (it asks zoom 1 to 22; here 1 to 4)
        List<HdTileDownloader.Progress> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.atomic.AtomicReference<HdTileDownloader.Progress> done = new java.util.concurrent.atomic.AtomicReference<>();
        new HdTileDownloader(new HDLocalTileSource(), new SqlTileWriter(), task, 1, 4, new HdTileDownloader.Callback() {
            public void onStarted() {
            }

            public void onProgress(HdTileDownloader.Progress p) {
                seen.add(p);
            }

            public void onFailed(Throwable e) {
            }

            public void onCompleted(HdTileDownloader.Progress p) {
                done.set(p);
            }
        }).start();
        waitFor(90, () -> done.get() != null);
        TCPSessionProxy.INSTANCE.close();
        XStationPeer.close();

        // every tile of zoom 1 to 4 was asked of the station, and the run reports each as done or failed
        HdTileDownloader.Progress p = done.get();
        int total = p.getTotal();
        assertTrue(total > 0);
        assertEquals(total, XStationPeer.requests().size());
        assertTrue(XStationPeer.requests().get(0).startsWith("/tile "));
        assertEquals(total, p.getProgress());
        assertEquals(total, p.getDone() + p.getError());
        assertEquals(100, p.getPercent());
        assertFalse(seen.isEmpty());
    }
}
