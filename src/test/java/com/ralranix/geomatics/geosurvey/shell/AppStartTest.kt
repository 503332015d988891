package com.ralranix.geomatics.geosurvey.shell

import com.ralranix.agri.auth.ui.LoginV2Activity
import com.ralranix.agri.auth.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The program opens from its launcher; with no token stored it ends on the login screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherWithoutTokenShowsLogin() {
        val screen = StartScreen.open()
        assertTrue(screen.app is GeoSurveyApp)
        assertEquals(SplashActivity::class.java, screen.launched[0].javaClass)
        assertEquals(LoginV2Activity::class.java, screen.activity.javaClass)
        assertTrue(screen.texts.any { it.startsWith("V ") })
    }
}
