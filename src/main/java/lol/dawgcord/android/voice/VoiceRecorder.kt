package lol.dawgcord.android.voice

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import android.util.Base64
import java.io.File
import kotlin.math.sqrt
import lol.dawgcord.android.data.UploadFile

/**
 * Records a voice message with MediaRecorder (Ogg/Opus from API 29, AAC in MP4 before) and
 * keeps a level per [sample] for the live meter and the message's waveform.
 */
class VoiceRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L
    private val levels = ArrayList<Float>()

    val elapsedMs: Long get() = if (recorder == null) 0L else SystemClock.elapsedRealtime() - startedAt

    fun start(): Boolean {
        cancel()
        val ogg = Build.VERSION.SDK_INT >= 29
        val out = File(context.cacheDir, if (ogg) "voice-message.ogg" else "voice-message.m4a")
        @Suppress("DEPRECATION")
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else MediaRecorder()
        return runCatching {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            if (ogg) {
                r.setOutputFormat(MediaRecorder.OutputFormat.OGG)
                r.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS)
            } else {
                r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            }
            r.setAudioSamplingRate(48_000)
            r.setAudioEncodingBitRate(64_000)
            r.setOutputFile(out.absolutePath)
            r.prepare()
            r.start()
            recorder = r; file = out; startedAt = SystemClock.elapsedRealtime(); levels.clear()
        }.onFailure { r.release(); out.delete() }.isSuccess
    }

    /** Reads the loudness since the last call (0..1, square-root scaled so speech fills the meter). */
    fun sample() {
        val r = recorder ?: return
        val amp = runCatching { r.maxAmplitude }.getOrDefault(0)
        levels.add(sqrt(amp / 32767f).coerceIn(0f, 1f))
    }

    fun recentLevels(count: Int): List<Float> = levels.takeLast(count)

    /** Stops and returns the message; null when it was too short or the recording failed. */
    fun finish(): UploadFile? {
        val r = recorder ?: return null
        val ms = elapsedMs
        val out = file
        recorder = null; file = null
        // stop() throws when nothing was recorded yet.
        val ok = runCatching { r.stop() }.isSuccess
        r.release()
        if (!ok || out == null || ms < MIN_MS) { out?.delete(); return null }
        val bytes = out.readBytes().also { out.delete() }
        val ogg = out.extension == "ogg"
        return UploadFile(
            name = out.name, mime = if (ogg) "audio/ogg" else "audio/mp4", bytes = bytes,
            durationSecs = ms / 1000.0, waveform = waveform(levels),
        )
    }

    fun cancel() {
        val r = recorder ?: return
        recorder = null
        runCatching { r.stop() }
        r.release()
        file?.delete(); file = null
    }

    companion object {
        private const val MIN_MS = 500L
        private const val WAVEFORM_BYTES = 256

        /** Levels resampled to at most 256 bytes (0..255), base64 — the waveform sent with the message. */
        private fun waveform(levels: List<Float>): String {
            val n = minOf(WAVEFORM_BYTES, levels.size)
            val bytes = ByteArray(n) { i ->
                val from = i * levels.size / n
                val to = maxOf(from + 1, (i + 1) * levels.size / n)
                (levels.subList(from, to).max() * 255).toInt().toByte()
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        /** A message's base64 waveform as [bars] levels (0..1); flat bars when there is none. */
        fun levels(source: String?, bars: Int): List<Float> {
            val bytes = source?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }
            if (bytes == null || bytes.isEmpty()) return List(bars) { 0.25f }
            return List(bars) { i ->
                val from = i * bytes.size / bars
                val to = maxOf(from + 1, (i + 1) * bytes.size / bars).coerceAtMost(bytes.size)
                (from until to).maxOf { (bytes[it].toInt() and 0xff) / 255f }
            }
        }
    }
}
