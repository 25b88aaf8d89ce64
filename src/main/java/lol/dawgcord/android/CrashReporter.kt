package lol.dawgcord.android

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Crash reports for the next start. An uncaught exception is written to a file before the process
 * dies; a native crash can't be caught, so what runs native code (a call) stages a note that is
 * cleared when it ends normally: a note still there on the next start means the process died in it.
 */
object CrashReporter {
    class Report(val text: String, val nativeInCall: Boolean)

    private fun crashFile(context: Context) = File(context.filesDir, "crash.txt")
    private fun stageFile(context: Context) = File(context.filesDir, "crash-stage.txt")

    fun install(context: Context) {
        val app = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            runCatching {
                val trace = StringWriter().also { e.printStackTrace(PrintWriter(it)) }.toString()
                val stage = stageFile(app).takeIf { it.isFile }?.readText()
                crashFile(app).writeText(header(app) + "Thread: ${thread.name}\n" +
                    (stage?.let { "During: $it\n" } ?: "") + "\n" + trace)
                // A Java crash is reported as such, not as a native one on the next start.
                stageFile(app).delete()
            }
            previous?.uncaughtException(thread, e)
        }
    }

    /** Notes what native work is running (null when it has ended). */
    fun stage(context: Context, text: String?) {
        runCatching {
            if (text == null) stageFile(context).delete()
            else stageFile(context).writeText("$text (since ${stamp(System.currentTimeMillis())})")
        }
    }

    /** The report of the last run's crash, once; null if it ended normally. */
    fun takeReport(context: Context): Report? {
        val crash = crashFile(context)
        val stage = stageFile(context)
        val report = when {
            crash.isFile -> Report(crash.readText(), false)
            stage.isFile -> nativeExit(context)?.let { reason ->
                Report(header(context) + "During: ${stage.readText()}\n\n$reason", true)
            }
            else -> null
        }
        crash.delete(); stage.delete()
        return report
    }

    /** How the last process ended, when it was a native crash (API 30+); older systems can't tell. */
    private fun nativeExit(context: Context): String? {
        if (Build.VERSION.SDK_INT < 30) return "The app stopped during a call."
        val am = context.getSystemService(ActivityManager::class.java) ?: return null
        val exit = am.getHistoricalProcessExitReasons(context.packageName, 0, 1).firstOrNull() ?: return null
        if (exit.reason != ApplicationExitInfo.REASON_CRASH_NATIVE) return null
        return "Native crash at ${stamp(exit.timestamp)}: ${exit.description ?: "signal ${exit.status}"}"
    }

    private fun header(context: Context): String {
        val info = runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
        return "Dawgcord ${info?.versionName ?: "?"} · Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})" +
            " · ${Build.MANUFACTURER} ${Build.MODEL}\nTime: ${stamp(System.currentTimeMillis())}\n"
    }

    private fun stamp(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(ms))
}
