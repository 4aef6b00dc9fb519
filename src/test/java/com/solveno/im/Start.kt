package com.solveno.im

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): `mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the stand-in server, lets Robolectric create SolvenoApplication from the manifest, launches the
 * launcher activity (the manifest's MAIN/LAUNCHER entry) and follows where it leads, prints the visible screen's texts and saves target/start.png.
 * Not a test of its own: its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val server = server.StandInServer.start()
        server.pointAppHere()
        try {
            val context = RuntimeEnvironment.getApplication()
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            println("Launcher: ${launch.component!!.className}")
            var activity: android.app.Activity? = Robolectric.buildActivity(Class.forName(launch.component!!.className)
                    .asSubclass(android.app.Activity::class.java), launch).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            val app = shadowOf(context)
            while (true) {
                val next = app.nextStartedActivity ?: break
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className)
                        .asSubclass(android.app.Activity::class.java), next).setup().get()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            }
            val root = (activity ?: return).window.decorView
            println("Screen: ${activity.javaClass.name}")
            texts(root).forEach { println("  $it") }
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/start.png")
        } finally {
            server.stop()
        }
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
