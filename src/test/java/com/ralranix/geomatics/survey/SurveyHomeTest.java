package com.ralranix.geomatics.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.auth.ui.SplashActivity;
import com.ralranix.geomatics.geosurvey.shell.SignedIn;
import com.ralranix.geomatics.geosurvey.shell.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home route "/geosurvey/home2" (the app's homeNav after sign-in). */
@RunWith(RobolectricTestRunner.class)
public class SurveyHomeTest {

    static void grantHomePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** ARouter keeps the first Application it was initialised with (a static) across Robolectric tests; point it at this test's. */
    static void arouterOnThisApp() {
        try {
            java.lang.reflect.Field f = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            f.setAccessible(true);
            f.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the login screen; the app then opens its home route. */
    static MainActivity signedInHome() {
        grantHomePermissions();
        arouterOnThisApp();
        SignedIn signedIn = SignedIn.open();
        Activity home = signedIn.activity();
        assertTrue("home is " + home, home instanceof MainActivity);
        MainActivity main = (MainActivity) home;
        SignedIn.waitUntil(5000, () -> main.getSupportFragmentManager().findFragmentById(R.id.fl_main_root) != null);
        return main;
    }

    /** The HomeFragment in the home's container (a new user's HomeGuideFragment is started over it). */
    static HomeFragment homeFragment(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getId() == R.id.fl_main_root) return (HomeFragment) f;
        }
        return null;
    }

    @Test
    public void signInLandsOnTheHomeMap() {
        MainActivity home = signedInHome();
        assertNotNull(homeFragment(home));
        assertNotNull(home.getMap());
        assertNotNull(home.getMap().getView().getParent());
    }

    @Test
    public void homeRouteWithoutTokenGoesToSplash() {
        StartScreen screen = StartScreen.open();
        Application app = screen.app;
        arouterOnThisApp();
        AccountManager.Companion.getInstance().getUser().setAccessToken("");
        ARouter.getInstance().build("/geosurvey/home2").navigation();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the route starts an activity", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
