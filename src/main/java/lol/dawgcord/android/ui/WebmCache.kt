/*
 * Maps each URL to a cache file named from its SHA-256, downloads it once through a temporary
 * .part file, then parses the cached bytes on the IO dispatcher. Later loads of the same URL read
 * the disk copy and skip the network.
 */
package lol.dawgcord.android.ui

import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lol.dawgcord.android.DawgcordApp
import okhttp3.Request

/**
 * Downloads a WebM once, caches it on disk and parses it into a [WebmVideo].
 * Returns null if it can't be fetched, is too large or can't be parsed.
 */
object WebmCache {

    private const val MAX_BYTES = 8L * 1024 * 1024

    private fun fileFor(url: String): File {
        val digest = MessageDigest.getInstance("SHA-256").digest(url.toByteArray())
        // Keeps 32 hex characters, which are the first 16 digest bytes.
        val id = digest.joinToString("") { "%02x".format(it) }.take(32)
        return File(DawgcordApp.instance.cacheDir, "webm/$id.webm")
    }

    suspend fun load(url: String): WebmVideo? = withContext(Dispatchers.IO) {
        val file = fileFor(url)
        if (!file.exists()) {
            runCatching {
                file.parentFile?.mkdirs()
                DawgcordApp.http.newCall(Request.Builder().url(url).build())
                    .execute().use { resp ->
                        val body = resp.body
                        // OkHttp reports -1 when the length is unknown, which passes this check,
                        // so the real size is checked again after copying.
                        if (resp.isSuccessful && body != null && body.contentLength() <= MAX_BYTES) {
                            val tmp = File(file.parentFile, file.name + ".part")
                            body.byteStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                            // An empty body is 0 bytes and gets deleted, so a later load tries the
                            // download again.
                            if (tmp.length() in 1..MAX_BYTES) tmp.renameTo(file) else tmp.delete()
                        }
                    }
            }
        }
        // A cache file over the limit is never parsed, and any parse failure becomes null.
        if (!file.exists() || file.length() > MAX_BYTES) null
        else runCatching { Webm.parse(file.readBytes()) }.getOrNull()
    }
}
