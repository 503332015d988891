/*
 * Runs the app's startup as one test so a person can look at the result. CloudStub is started
 * first so the app's cloud calls are answered, StartScreen.open follows the launch chain to the
 * last screen, and that screen is printed as text and drawn to a PNG.
 */
package com.ralranix.geomatics.geosurvey.shell;

import loopback.cloud.CloudStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (-Dtest=StartProgram): starts the loopback stand-ins, opens the
 * program from its launcher, prints the texts the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        CloudStub.start();
        StartScreen screen = StartScreen.open();
        // When the system property screen.png is set, it replaces the default output path.
        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        screen.writePng(png);
        System.out.println("== screen: " + screen.activity().getClass().getName());
        for (String text : screen.texts()) System.out.println("   " + text);
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}
