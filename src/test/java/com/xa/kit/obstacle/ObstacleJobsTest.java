/*
 * Tests that obstacles inserted through ObstacleUtil can be read back from ObstacleDB under
 * Robolectric. Each test opens the app, calls ObstacleDB init for a pilot and a team before any
 * insert or query, then checks the stored rows.
 */
package com.xa.kit.obstacle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorravia.support.geo.LatLng;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;
import com.xa.kit.obstacle.database.ObstacleDB;
import com.xa.kit.obstacle.database.entity.ObstacleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The obstacle database as ObstacleUtil, its caller, saves and reads it. */
@RunWith(RobolectricTestRunner.class)
public class ObstacleJobsTest {

    /**
     * Builds an obstacle row with the fixed name "tower " plus the id and the same JSON content
     * for every row.
     */
    static ObstacleData obstacle(String id, double lat, double lng, String source) {
        return new ObstacleData(id, "tower " + id, 1, lat, lng, source, "{\"h\":35}");
    }

    @Test
    public void obstaclesAreSavedAndReadBack() {
        Application app = StartScreen.open().app;
        ObstacleDB.Companion.init(app, "pilot-7", "team-1");
        ObstacleUtil.Companion.insert(Arrays.asList(obstacle("a", 30.0, 120.0, "survey-1"), obstacle("b", 30.0005, 120.0005, "survey-1"),
                obstacle("far", 30.1, 120.1, "survey-1")));
        // Point b lies about 56 m north and 48 m east of the centre, and far lies about 11 km
        // away, so only a and b are expected within the half-span of 100.
        List<ObstacleData> near = ObstacleUtil.Companion.queryByHalfSpan(30.0, 120.0, 100.0);
        assertEquals(2, near.size());
        // Both matches carry the same content, so the order of the result does not affect this
        // check.
        assertEquals("{\"h\":35}", near.get(0).getContent());
        // a degree of longitude on the equator, in metres
        assertEquals(111319.49, ObstacleUtil.Companion.calculateDistance(new LatLng(0.0, 0.0), new LatLng(0.0, 1.0)), 0.01);
    }

    @Test
    public void aSourceIsReplacedWholeAndEachTeamHasItsOwnFile() {
        Application app = StartScreen.open().app;
        ObstacleDB.Companion.init(app, "pilot-8", "team-1");
        ObstacleUtil.Companion.insert(Arrays.asList(obstacle("a", 30.0, 120.0, "survey-1"), obstacle("b", 30.0, 120.0, "survey-1")));
        ObstacleUtil.Companion.insert(Arrays.asList(obstacle("x", 30.0, 120.0, "survey-2")));
        ObstacleUtil.Companion.insert(Arrays.asList(obstacle("c", 30.0, 120.0, "survey-1")));
        // The second survey-1 insert is expected to drop a and b, leaving only c, while x from
        // survey-2 stays.
        List<ObstacleData> all = ObstacleDB.Companion.getDataBase().obstacle().queryAll();
        assertEquals(2, all.size());
        assertTrue(all.stream().anyMatch(o -> o.getId().equals("c")));
        assertTrue(all.stream().anyMatch(o -> o.getId().equals("x")));
        // another team: another file, empty; back to the first team: its rows are still there
        ObstacleDB.Companion.init(app, "pilot-8", "team-2");
        assertEquals(0, ObstacleDB.Companion.getDataBase().obstacle().queryAll().size());
        // The pilot name differs only in case, yet the team-1 rows are expected to be found again.
        ObstacleDB.Companion.init(app, "PILOT-8", "team-1");
        assertEquals(2, ObstacleDB.Companion.getDataBase().obstacle().queryAll().size());
    }
}
