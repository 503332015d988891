/*
 * Builds the osmdroid map the way the app's screens do, inside a 512×512 frame in the start
 * activity, with satellite tiles and osmdroid's HTTP proxy pointed at the loopback cloud stub. A
 * draw runnable measures, lays out and draws the frame into a bitmap; drawing first is what lets
 * later camera moves take effect. The measure tool fragment is attached to the same frame and
 * marks three corners through its button, and its distance and area are checked. The test ends by
 * redrawing until the stub has received a satellite tile request at zoom 17.
 */
package com.ralranix.agri.map;

import static com.ralranix.geomatics.geosurvey.shell.SignedIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ralranix.agri.map.osmdroid.OsmMapImpl;
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource;
import com.ralranix.agri.map.osmdroid.tool.MeasureData;
import com.ralranix.agri.map.osmdroid.tool.MeasureToolFragment2;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.xa.xdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;

import loopback.cloud.CloudStub;

/** The osmdroid map as the app's screens build it, its tiles and its measure tool. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapEngineTest {

    @Test
    public void satelliteMapFetchesTilesAndMeasureToolMarksLineAndArea() {
        // CloudStub.start returns the stub's address as a string; its host and port become the
        // proxy below.
        URI cloud = URI.create(CloudStub.start());
        // osmdroid's own downloader: its proxy setting sends the tile addresses to the stand-in
        Configuration.getInstance().setHttpProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(cloud.getHost(), cloud.getPort())));
        FragmentActivity screen = (FragmentActivity) StartScreen.open().activity();

        // as the map screens do (e.g. XStation's HomeActivity.initMap)
        OsmMapImpl map = new OsmMapImpl(screen);
        // The frame gets a generated id so the fragment transaction below can add the tool into
        // it.
        FrameLayout frame = new FrameLayout(screen);
        frame.setId(View.generateViewId());
        frame.addView(map.getView(), new FrameLayout.LayoutParams(512, 512));
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(frame, new FrameLayout.LayoutParams(512, 512));
        map.setTileSource(new SatelliteTileSource());
        // A fixed ARGB bitmap gives draw calls a target without any display.
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // Exact 512 px measure specs mirror the layout params above, so every redraw lays the map
        // out at the same size.
        Runnable draw = () -> {
            frame.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
            frame.layout(0, 0, 512, 512);
            frame.draw(new Canvas(bitmap));
        };
        draw.run(); // osmdroid moves the camera once the map is laid out
        map.getCamera().setCenter(30.0, 104.0);
        map.getCamera().zoomTo(17.0);

        // The tool's map and data fields are set before commitNow, so they are already in place
        // when the fragment's view is created.
        MeasureToolFragment2 tool = new MeasureToolFragment2();
        tool.map = map;
        tool.data = new MeasureData();
        screen.getSupportFragmentManager().beginTransaction().add(frame.getId(), tool).commitNow();
        // A right triangle: 0.001° of longitude at latitude 30° is about 111,320 × cos 30° × 0.001
        // ≈ 96.4 m; 0.001° of latitude is about 111.2 m.
        double[][] corners = {{30.0, 104.0}, {30.0, 104.001}, {30.001, 104.001}};
        for (double[] c : corners) {
            map.getCamera().setCenter(c[0], c[1]);
            // Each click marks the point under the camera, which was just centred on the corner.
            tool.requireView().findViewById(R.id.btn_mark).performClick();
        }
        assertEquals(3, tool.data.size());
        // two legs of ~96.4 m and ~111.2 m; the triangle's area about half their product
        assertEquals(96.4 + 111.2, tool.data.getDistance(), 2.5);
        // Half of 96.4 × 111.2 is about 5360 m², checked within 120 m².
        assertEquals(0.5 * 96.4 * 111.2, tool.data.getAreaSize(), 120);

        assertTrue("tiles asked of the stand-in", waitUntil(8000, () -> {
            draw.run();
            // Each poll redraws, which can start new tile loads, then looks for a satellite-layer
            // request at the zoom level set above.
            return CloudStub.calls().stream().anyMatch(c -> c.path.startsWith("/vt/lyrs=s&") && c.path.endsWith("z=17"));
        }));
    }
}
