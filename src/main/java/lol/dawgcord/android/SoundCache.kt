/*
 * Caches sounds fetched by URL in a "sounds" folder under the app cache directory and plays them
 * with MediaPlayer. file() runs on the IO dispatcher and reuses a non-empty cached copy or
 * downloads one with the app's shared HTTP client. play() launches on Main, awaits file(), and
 * streams the URL directly when no cached file comes back.
 */
package lol.dawgcord.android

import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

object SoundCache {
    suspend fun file(url: String): File? = withContext(Dispatchers.IO) {
        val dir = File(DawgcordApp.instance.cacheDir, "sounds").apply { mkdirs() }
        // The query string is dropped, so ".../beep.ogg?v=2" is stored as "beep.ogg"; a blank
        // segment falls back to the URL's hash code.
        val name = url.substringAfterLast('/').substringBefore('?')
            .ifBlank { url.hashCode().toString() }
        val target = File(dir, name)
        // Zero-length files count as missing and are fetched again.
        if (target.exists() && target.length() > 0) return@withContext target
        // Any thrown exception yields null, and the exists check also yields null when nothing
        // reached the target path.
        runCatching {
            val req = Request.Builder().url(url).header("User-Agent", "DawgcordAndroid/3.0.0").build()
            DawgcordApp.http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                // Download into a temporary file first, then move it into place.
                val tmp = File(dir, "$name.part")
                resp.body?.byteStream()?.use { input -> tmp.outputStream().use { out -> input.copyTo(out) } }
                tmp.renameTo(target)
            }
            target
        }.getOrNull()?.takeIf { it.exists() }
    }

    fun play(scope: CoroutineScope, url: String, volume: Float, usage: Int, onError: () -> Unit = {}) {
        scope.launch(Dispatchers.Main) {
            val file = file(url)
            var player: MediaPlayer? = null
            try {
                val mp = MediaPlayer()
                player = mp
                mp.setAudioAttributes(AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                if (file != null) mp.setDataSource(file.absolutePath) else mp.setDataSource(url)
                // Out-of-range input is clamped, so 1.5 plays at 1.0 on both channels.
                val v = volume.coerceIn(0f, 1f)
                mp.setOnPreparedListener { it.setVolume(v, v); it.start() }
                mp.setOnCompletionListener { it.release() }
                // Returning true marks the error handled, so the completion listener does not also
                // release the player.
                mp.setOnErrorListener { player, _, _ -> player.release(); onError(); true }
                mp.prepareAsync()
            } catch (e: Throwable) {
                // player is assigned before setup, so a throw from setDataSource still releases
                // it.
                player?.release()
                onError()
            }
        }
    }
}
