/*
 * Launcher: a stand-in for the phone, for local runs only. It does the host's part and no more:
 * starts the stand-in server (stubs/server) on 127.0.0.1 with fresh state, unless -Ddawgcord.server
 * names one, and points the app at it (system property dawgcord.server); then, under Robolectric
 * (SDK 35, native graphics), creates the app's real MainActivity (so DawgcordApp, AppViewModel and
 * DawgcordRoot run as on a phone), drives its lifecycle and runs the main looper in (about) real time.
 * Output in -Dlaunch.out: screen.png (the window, written after start and on each request) and
 * app.log (the app's log). Requests: a line "snap" or "quit" on stdin, or a file of that name
 * created in the output directory. -Dlaunch.seconds=N stops after N seconds.
 */
package lol.dawgcord.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import lol.dawgcord.android.MainActivity
import lol.dawgcord.stub.StubServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess

private val out = File(System.getProperty("launch.out", "target/launcher"))

fun main() {
    out.mkdirs()
    System.setProperty("robolectric.logging", File(out, "app.log").path)
    val stub = System.getProperty("dawgcord.server").isNullOrBlank().takeIf { it }?.let { StubServer() }
    stub?.let { System.setProperty("dawgcord.server", it.start(0)) }
    println("launcher: server ${System.getProperty("dawgcord.server")}, output in ${out.absolutePath}")
    val result = JUnitCore.runClasses(Launcher::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    stub?.shutdown()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun run() {
        val requests = LinkedBlockingQueue<String>()
        thread(isDaemon = true) { System.`in`.bufferedReader().forEachLine { requests.put(it.trim()) } }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        val seconds = System.getProperty("launch.seconds", "0").toLong()
        val start = System.currentTimeMillis()
        var now = start
        var snapped = false
        println("launcher: running; \"snap\" writes screen.png, \"quit\" stops")
        while (seconds <= 0 || now - start < seconds * 1000) {
            Thread.sleep(10)
            val t = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(minOf(t - now, 100))) // a slow step slows the app clock, frames never pile up
            now = t
            val request = requests.poll() ?: listOf("snap", "quit").firstOrNull { File(out, it).delete() }
            if (request == "quit") break
            if (request == "snap" || !snapped && now - start >= 3000) { snap(activity.get()); snapped = true }
        }
        snap(activity.get())
        activity.pause().stop().destroy()
        looper.idle()
    }

    private fun snap(activity: android.app.Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val tmp = File(out, "screen.png.tmp")
        tmp.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        tmp.renameTo(File(out, "screen.png"))
        println("launcher: wrote ${File(out, "screen.png").absolutePath}")
    }
}
