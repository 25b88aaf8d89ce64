/*
 * Launcher: a stand-in for the phone, for local runs only. It does the host's part and no more:
 * starts the stand-in server (stubs/server) on 127.0.0.1 with fresh state, unless -Ddawgcord.server
 * names one, and points the app at it (system property dawgcord.server); then, under Robolectric
 * (SDK 35, native graphics), creates the app's real MainActivity (so DawgcordApp, AppViewModel and
 * DawgcordRoot run as on a phone), drives its lifecycle and runs the main looper in (about) real time.
 * Output in -Dlaunch.out: screen.png (the window, written after start and on each request) and
 * app.log (the app's log). Requests: a line "snap" or "quit" on stdin, or a file of that name
 * created in the output directory. The user's part, as lines on stdin, is found through the
 * windows' semantics (dialogs and sheets first) and delivered as input: "tap TEXT" and
 * "long TEXT" touch (long-press) the first shown node whose text or content description is TEXT,
 * else contains it; "type HINT TEXT" puts TEXT in the first text field whose text, or the text just
 * before it (its label or placeholder), contains HINT (quoted if it has spaces: type "Display Name"
 * Rex); "back" presses Back. Each waits up to 10 s for its node; screen.png follows half a second on.
 * -Dlaunch.seconds=N stops after N seconds.
 */
package lol.dawgcord.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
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
        val seconds = System.getProperty("launch.seconds", "0").toLong()
        val start = System.currentTimeMillis()
        var now = start
        var snapAt = start + 3000
        var pending: String? = null
        var asked = 0L
        println("launcher: running; \"snap\" writes screen.png, \"quit\" stops; tap TEXT, long TEXT, type HINT TEXT, back")
        while (seconds <= 0 || now - start < seconds * 1000) {
            Thread.sleep(10)
            val t = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(minOf(t - now, 100))) // a slow step slows the app clock, frames never pile up
            now = t
            if (snapAt in 1..now) { snap(activity.get()); snapAt = 0 }
            if (snapAt > 0 && pending == null) continue // the app answers the last line before the next one
            val request = pending ?: (requests.poll() ?: listOf("snap", "quit").firstOrNull { File(out, it).delete() })?.also { asked = now }
            if (request == "quit") break
            pending = null
            if (request != null && request != "snap" && !act(request)) {
                if (now - asked < 10_000) pending = request else println("launcher: nothing shown for \"$request\"")
            }
            if (request != null && pending == null) snapAt = if (request == "snap") now else now + 500
        }
        snap(activity.get())
        activity.pause().stop().destroy()
        looper.idle()
    }

    private val looper by lazy { shadowOf(Looper.getMainLooper()) }

    /** Applies a line of the user's input; false while its node isn't shown. */
    private fun act(line: String): Boolean {
        val verb = line.substringBefore(' ')
        val arg = line.substringAfter(' ', "").trim()
        val root = roots().firstOrNull() ?: return false
        when (verb) {
            "back" -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { root.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
            "tap", "long" -> {
                val (view, node) = nodes().filter { it.third }.let { all -> all.firstOrNull { arg in said(it.second) } ?: all.firstOrNull { said(it.second).any { arg in it } } }
                    ?: return false
                val c = node.boundsInWindow.center
                val down = SystemClock.uptimeMillis()
                fun touch(action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, c.x, c.y, 0)
                    .apply { source = InputDevice.SOURCE_TOUCHSCREEN })
                touch(MotionEvent.ACTION_DOWN)
                val up = System.currentTimeMillis() + if (verb == "long") 800 else 50
                while (System.currentTimeMillis() < up) { Thread.sleep(10); looper.idleFor(Duration.ofMillis(10)) } // held in real time too: the app's timeouts run on both clocks
                touch(MotionEvent.ACTION_UP)
            }
            "type" -> {
                val (hint, text) = if (arg.startsWith('"')) arg.drop(1).substringBefore('"') to arg.drop(1).substringAfter('"').trim()
                    else arg.substringBefore(' ') to arg.substringAfter(' ', "").trim()
                var label = ""
                val field = nodes().firstOrNull { (_, n, shown) -> // a placeholder lies under its field: labels are taken from all nodes
                    (shown && SemanticsActions.SetText in n.config && (said(n) + label).any { hint in it })
                        .also { n.config.getOrNull(SemanticsProperties.Text)?.let { label = it.joinToString() } }
                }?.second ?: return false
                field.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
                field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
            }
            else -> println("launcher: unknown request \"$line\"")
        }
        return true
    }

    /** The shown windows, top first (dialogs, sheets and popups are windows of their own). */
    private fun roots(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .filter { it.isShown }.reversed()

    /** The semantics nodes of all windows, top window first, each in tree order, with the window's root view and whether
     *  the node is shown: centred in the window and not under a later node (a page over the home layer, an overlay). */
    private fun nodes(): List<Triple<View, SemanticsNode, Boolean>> = roots().flatMap { root ->
        fun composeViews(v: View): List<RootForTest> = if (v is RootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeViews(g.getChildAt(it)) } }.orEmpty()
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { walk(it) }
        composeViews(root).flatMap { v ->
            val all = walk(v.semanticsOwner.rootSemanticsNode).filter { it.boundsInWindow.width > 0 && it.boundsInWindow.height > 0 }
            all.mapIndexed { i, n ->
                val c = n.boundsInWindow.center
                Triple(root, n, c.x in 0f..root.width.toFloat() && c.y in 0f..root.height.toFloat() &&
                    all.drop(i + 1).none { m -> m.boundsInWindow.contains(c) && generateSequence(m.parent) { it.parent }.none { it.id == n.id } })
            }
        }
    }

    /** What a node shows or says: its text, its field's text, its content description. */
    private fun said(n: SemanticsNode): List<String> = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun snap(activity: android.app.Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots().reversed().forEach { root -> // the windows bottom up, each at its place, dimming what's below if it asks to
            val lp = root.layoutParams as? WindowManager.LayoutParams
            val at = Rect() // placed as the window manager would: by gravity and offset
            if (root != view && lp != null) Gravity.apply(lp.gravity, root.width, root.height, Rect(0, 0, view.width, view.height), lp.x, lp.y, at)
            if (root != view && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor((lp.dimAmount * 255).toInt() shl 24)
            canvas.save(); canvas.translate(at.left.toFloat(), at.top.toFloat()); root.draw(canvas); canvas.restore()
        }
        val tmp = File(out, "screen.png.tmp")
        tmp.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        tmp.renameTo(File(out, "screen.png"))
        println("launcher: wrote ${File(out, "screen.png").absolutePath}")
    }
}
