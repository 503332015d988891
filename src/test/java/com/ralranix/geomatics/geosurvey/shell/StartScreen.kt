package com.ralranix.geomatics.geosurvey.shell

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * Opens the program as a person does: the launcher activity the manifest names, then every
 * activity it starts in turn, until the screen settles. Keeps what the screen shows.
 */
class StartScreen private constructor(val app: Application, val launched: List<Activity>) {
    val activity: Activity get() = launched.last()

    /** The texts of the visible text views, top to bottom. */
    val texts: List<String>
        get() = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /** Draws the current screen into a PNG file. */
    fun writePng(file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        fun open(settle: Duration = Duration.ofSeconds(5)): StartScreen {
            val app = RuntimeEnvironment.getApplication()
            Loopback.pointCloudAt(app, Loopback.CLOSED)
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val launched = mutableListOf<Activity>()
            var next: Intent? = launcher
            while (next != null) {
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(cls, next).setup().get()
                launched += activity
                next = null
                val end = System.nanoTime() + settle.toNanos()
                while (next == null && System.nanoTime() < end) {
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                    next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
                    if (next == null) Thread.sleep(20)
                }
            }
            return StartScreen(app, launched)
        }
    }
}
