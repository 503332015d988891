/*
 * Shared set-up for the drone tests. open configures DroneStub's position, builds a signed-in home
 * and relinks it so the emulator UAV comes online, keeping the activity in the static home field.
 * close, pause and resume act on that field, and waitFor searches its fragment managers, so open,
 * or a test assigning home itself, must come first. pause and resume call the Activity's own
 * lifecycle methods, so the activity is never recreated.
 */
package com.ralranix.geomatics.survey;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.geomatics.survey.component.uavmanager.UavManager;
import com.ralranix.geomatics.survey.model.uav.Uav;
import com.ralranix.geomatics.utils.sp.SettingHelper;

import android.app.Activity;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import loopback.drone.DroneStub;

/**
 * The signed-in home linked to the drone stand-in: the app's emulator setting on, the emulator UAV
 * deployed (the deploy list the home reloads), then the home paused and resumed so that
 * MainLifecycleObserver starts SessionManager's session again, now over the Emu link.
 */
public final class DroneHome {
    /** UavManager's first emulator UAV (local endpoint 0a:0a:0a:0a). */
    static final String SN = "217000000001";
    /**
     * Read by tearDown and by waitFor. It is null after close, so calling waitFor after close
     * throws.
     */
    static MainActivity home;

    private DroneHome() {
    }

    static MainActivity open(String... sns) {
        DroneStub.start();
        DroneStub.reset();
        // Coordinates are in units of 1e-7 degree. 231234567 is 23.1234567°, the value tests
        // compare the app's FcData against; the home point 231200000 is 23.12°.
        DroneStub.state().latitude = 231234567;
        DroneStub.state().longitude = 1133456789;
        DroneStub.state().homeLatitude = 231200000;
        DroneStub.state().homeLongitude = 1133400000;
        home = SurveyHomeTest.signedInHome();
        // The emulator setting and the deploy list are written before the pause and resume, so the
        // session started on resume finds them.
        SettingHelper.INSTANCE.setAPPEmulatorEnable(true);
        UavManager.INSTANCE.load();
        // With no arguments, only SN is deployed.
        for (String sn : sns.length == 0 ? new String[]{SN} : sns) UavManager.INSTANCE.deploy(sn);
        UavManager.INSTANCE.saveDeploys();
        pause(home);
        resume(home);
        // Fails the test after 15 s if the UAV is not online; uav() is looked up afresh on each
        // poll.
        assertTrue("the UAV comes online", SignedIn.waitUntil(15000, () -> uav() != null && uav().isOnline()));
        return home;
    }

    /** Pauses the home: its observer stops the session and the loopers (the next test binds the Emu port again). */
    static void close() {
        // Skipped when the home is already finishing; home is cleared either way.
        if (home != null && !home.isFinishing()) pause(home);
        home = null;
    }

    /** The activity pauses as when another screen covers it (Activity.performPause, as Robolectric's controller calls it). */
    static void pause(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
    }

    /** The activity resumes (Activity.performResume): its observer starts the session again. */
    static void resume(Activity activity) {
        // The two arguments match performResume(boolean, String): not followed by a pause, with
        // the reason "resume".
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
    }

    static Uav uav() {
        return UavManager.INSTANCE.getUavBySn(SN);
    }

    /** The first fragment of that type anywhere under the manager (child managers included). */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Only added fragments can match or be searched into, so a fragment that is not added
            // also hides its children. The search goes depth-first in each manager's order.
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    static <T extends Fragment> T waitFor(Class<T> type) {
        // A one-element array lets the lambda hand the found fragment back out.
        Object[] found = new Object[1];
        SignedIn.waitUntil(5000, () -> (found[0] = find(home.getSupportFragmentManager(), type)) != null);
        assertTrue(type.getSimpleName() + " shown", found[0] != null);
        return type.cast(found[0]);
    }

    /** Clicks a view after checking the app lets it be clicked. */
    static void press(View v) {
        // performClick calls the listener even on a disabled view, so this check limits the test
        // to clicks a user could make.
        assertTrue(v + " enabled", v.isEnabled());
        v.performClick();
    }
}
