package com.ralranix.geomatics.geosurvey.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralranix.agri.auth.ui.LoginV2Activity;
import com.ralranix.agri.auth.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program opens from its launcher; with no token stored it ends on the login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherWithoutTokenShowsLogin() {
        StartScreen screen = StartScreen.open();
        assertTrue(screen.app instanceof GeoSurveyApp);
        assertEquals(SplashActivity.class, screen.launched.get(0).getClass());
        assertEquals(LoginV2Activity.class, screen.activity().getClass());
        assertTrue(screen.texts().stream().anyMatch(t -> t.startsWith("V ")));
    }
}
