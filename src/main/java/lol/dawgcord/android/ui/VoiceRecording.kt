/*
 * Wraps a VoiceRecorder in Compose-observable state for a voice note: start resets the meters and
 * marks it active, repeated tick calls copy elapsed time and the latest 32 levels from the
 * recorder, and finish or cancel end it. The callbacks default to no-ops and are assigned from
 * outside.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.voice.VoiceRecorder

/** Holds voice note recording state. */
class VoiceRecording(private val recorder: VoiceRecorder) {
    /**
     * Only start, finish and cancel change this flag, which keeps a second start or stop from
     * reaching the recorder.
     */
    var active by mutableStateOf(false)
        private set
    var elapsedMs by mutableLongStateOf(0L)
        internal set
    var levels by mutableStateOf<List<Float>>(emptyList())
        internal set
    var dragX by mutableFloatStateOf(0f)
        internal set
    var cancelArmed by mutableStateOf(false)
        internal set

    internal var hasPermission: () -> Boolean = { false }
    internal var requestPermission: () -> Unit = {}
    internal var onRecorded: (UploadFile?) -> Unit = {}
    internal var onFailed: () -> Unit = {}

    /** Begin capturing audio; returns false if the recorder could not start. */
    internal fun start(): Boolean {
        // Already recording counts as success, so the recorder is not restarted.
        if (active) return true
        val ok = recorder.start()
        if (ok) {
            elapsedMs = 0L
            levels = emptyList()
            dragX = 0f
            cancelArmed = false
            active = true
        } else {
            onFailed()
        }
        return ok
    }

    /** Refresh meter samples while recording; stops after 20 minutes. */
    internal fun tick() {
        recorder.sample()
        elapsedMs = recorder.elapsedMs
        levels = recorder.recentLevels(32)
        // 1_200_000 ms is 20 minutes; later ticks that still reach this line do nothing because
        // finish returns once active is false.
        if (elapsedMs >= 1_200_000L) finish()
    }

    /** Stop recording and deliver the recorded file. */
    internal fun finish() {
        if (!active) return
        active = false
        onRecorded(recorder.finish())
    }

    /** Discard the active recording. */
    internal fun cancel() {
        if (!active) return
        active = false
        // Unlike finish, no callback runs here.
        recorder.cancel()
    }
}
