/*
 * Starts the app from its launcher with no sign-in token stored and checks where it ends up. The
 * app must be a GeoSurveyApp, the splash screen must open first and the login screen last, and the
 * login screen must show some text beginning with "V ". No ARouter debug toast may complain about
 * the interceptor service route.
 */
package com.ralranix.geomatics.geosurvey.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralranix.agri.auth.ui.LoginV2Activity;
import com.ralranix.agri.auth.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The program opens from its launcher; with no token stored it ends on the login screen. ARouter keeps
 * its state in statics, one init per sandbox: naming its package here gives this class a sandbox of
 * its own, so the start below is ARouter's first init.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.alibaba.android.arouter")
public class AppStartTest {

    @Test
    public void launcherWithoutTokenShowsLogin() {
        StartScreen screen = StartScreen.open();
        assertTrue(screen.app instanceof GeoSurveyApp);
        // launched lists the activities in the order they opened, so its first entry is the one
        // the launcher started.
        assertEquals(SplashActivity.class, screen.launched.get(0).getClass());
        // activity() is the last activity opened, which is the screen left showing once the start
        // has settled.
        assertEquals(LoginV2Activity.class, screen.activity().getClass());
        assertTrue(screen.texts().stream().anyMatch(t -> t.startsWith("V ")));
        // ARouter's init found its interceptor service: no debug toast for a route it lacked
        assertFalse(ShadowToast.showedToast("There's no route matched!\n Path = [/arouter/service/interceptor]\n Group = [arouter]"));
    }
}
