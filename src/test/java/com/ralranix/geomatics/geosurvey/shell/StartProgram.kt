package com.ralranix.geomatics.geosurvey.shell

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`-Dtest=StartProgram`): opens the program from its launcher, prints
 * the texts the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    @Test
    fun start() {
        val screen = StartScreen.open()
        val png = File(System.getProperty("screen.png", "target/screen.png"))
        screen.writePng(png)
        println("== screen: ${screen.activity.javaClass.name}")
        screen.texts.forEach { println("   $it") }
        println("== picture: ${png.absolutePath}")
    }
}
