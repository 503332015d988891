/*
 * Drives the home drawer's projects screen from seeded cloud data to a land list. project() writes
 * a contract and its square lands through the app's own cloud service. Opening the projects screen
 * then shows them and stores them in the private Room database, and a row click opens the land
 * list. findRow and rowOf locate a RecyclerView row by the texts it shows, and PhotoJobsTest
 * reuses project and findRow to seed and reach its lands. Both projects are saved before the
 * screen is opened through host.menu.
 */
package com.ralranix.geomatics.survey.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.cloud.util.HostMapping;
import com.ralranix.geomatics.cloud.MobileAPI;
import com.ralranix.geomatics.cloud.model.cloud.CsBlock;
import com.ralranix.geomatics.cloud.model.cloud.CsContract;
import com.ralranix.geomatics.cloud.model.cloud.CsPoint;
import com.ralranix.geomatics.geosurvey.shell.Loopback;
import com.ralranix.geomatics.repository.database.task.PrivateDB;
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode;
import com.ralranix.geomatics.repository.model.land.Land;
import com.ralranix.geomatics.repository.model.land.LandLocalState;
import com.ralranix.geomatics.survey.R;
import com.ralranix.geomatics.survey.component.photo.PhotosCopyFragment;
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager;
import com.ralranix.geomatics.survey.component.photo.upload.UploadTask;
import com.ralranix.geomatics.survey.model.land.LandUtils;
import com.ralranix.geomatics.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import loopback.cloud.CloudStub;
import loopback.cloud.MissionEndpoints;

/** The home drawer's projects: projects and lands synced from the cloud, and a copied land's photo upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionJobsTest {

    /** Projects saved in the cloud are synced into Room and listed; a two-land project opens its land list. */
    @Test
    public void projectsAndLands() throws Exception {
        MissionHost host = MissionHost.home();
        // p-1 gets two lands and p-2 one, so the land count checked later can only come from p-1.
        project("p-1", "North field", 2);
        project("p-2", "South field", 1);
        ContractsFragment projects = (ContractsFragment) host.menu(R.id.btn_module_contracts);
        // Both names must appear at once; texts gathers the strings shown under the fragment's
        // view.
        assertTrue(MissionHost.await(15, () -> MissionHost.texts(projects.requireView()).contains("North field")
                && MissionHost.texts(projects.requireView()).contains("South field")));
        // Proves the listed project was also written to the database, not only handed to the
        // adapter.
        assertNotNull(PrivateDB.Companion.getDatabase().contractDao().queryByGuid("p-1"));

        // rowOf throws when no attached row shows the name, so this click relies on the wait above
        // having rendered it.
        rowOf(projects.requireView().findViewById(R.id.rv_contracts), "North field").performClick();
        assertTrue(MissionHost.await(10, () -> host.top() instanceof ContractLandListFragment));
        RecyclerView lands = host.top().requireView().findViewById(R.id.rv_lands);
        // A count of 2 means p-1's lands alone; p-2's single land would make any other total.
        assertTrue(MissionHost.await(15, () -> lands.getAdapter().getItemCount() == 2));
        // Lands are looked up by the contract's guid, so both p-1 lands must carry it.
        assertEquals(2, PrivateDB.Companion.getDatabase().landDataDao().queryByContractUid("p-1").size());
    }

    /** Saves a project with [lands] square lands near Xi'an through the app's cloud API, as the planner does. */
    static void project(String guid, String name, int lands) throws Exception {
        // getUser() is dereferenced directly, so project must only be called once a user is signed
        // in.
        String token = AccountManager.Companion.getInstance().getUser().getAccessToken();
        CsContract c = new CsContract();
        c.guid = guid;
        // The id is derived from the guid's hashCode, so the same guid always gets the same id
        // across calls and tests.
        c.id = guid.hashCode();
        c.name = name;
        c.gsd = 3;
        c.update_at = 1700000000;
        // execute() runs the request synchronously, so the contract is sent before its lands are
        // appended; the response is not checked.
        MobileAPI.INSTANCE.getCloudService().saveContract(token, JsonUtils.INSTANCE.getGson().toJson(c)).execute();
        List<CsBlock> blocks = new ArrayList<>();
        for (int i = 1; i <= lands; i++) {
            CsBlock b = new CsBlock();
            // Land guids are the project guid plus an index, e.g. "p-1-land-2", unique as long as
            // project guids are.
            b.guid = guid + "-land-" + i;
            // Zero-padded to three digits: index 1 becomes "001", index 12 becomes "012".
            b.id = String.format("%03d", i);
            b.update_at = 1700000000;
            // Each land moves 0.01 degrees east per index: land 1 starts at 108.91 and land 2 at
            // 108.92, so their 0.002-degree squares never overlap.
            double lng = 108.9 + i * 0.01;
            b.points = new ArrayList<>();
            // Corners go south-west, south-east, north-east, north-west, with latitude as the
            // first CsPoint argument.
            b.points.add(new CsPoint(34.2, lng));
            b.points.add(new CsPoint(34.2, lng + 0.002));
            b.points.add(new CsPoint(34.202, lng + 0.002));
            b.points.add(new CsPoint(34.202, lng));
            blocks.add(b);
        }
        // All lands go in one request as a JSON array under the project guid; with lands = 0 the
        // array is empty.
        MobileAPI.INSTANCE.getCloudService().appendLands(token, guid, JsonUtils.INSTANCE.getGson().toJson(blocks)).execute();
    }

    /**
     * Only the attached child views are scanned, not the adapter, so a row not yet laid out or
     * scrolled away gives null.
     */
    static View findRow(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (MissionHost.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        return null;
    }

    /**
     * Turns a missing row into an AssertionError naming the text, instead of a
     * NullPointerException at the click.
     */
    static View rowOf(RecyclerView rv, String text) {
        View row = findRow(rv, text);
        if (row == null) throw new AssertionError("no row shows " + text);
        return row;
    }
}
