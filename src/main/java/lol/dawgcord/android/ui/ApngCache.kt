package lol.dawgcord.android.ui

import androidx.compose.runtime.mutableStateMapOf
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lol.dawgcord.android.DawgcordApp

/** Downloads + caches an image URL. An animated APNG (acTL chunk present before the
 *  first IDAT) comes back as the cached file; anything else returns null. */
object ApngCache {
    private val inFlight = mutableStateMapOf<String, Boolean>()

    private fun fileFor(url: String): java.io.File {
        // The SHA-256 hex string has 64 characters and only the first 32 are kept, so each URL
        // always maps to the same file name.
        val hash = MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }.take(32)
        return java.io.File(DawgcordApp.instance.cacheDir, "apng/$hash.png")
    }

    suspend fun animated(url: String): java.io.File? = withContext(Dispatchers.IO) {
        val f = fileFor(url)
        if (!f.exists()) {
            runCatching {
                f.parentFile?.mkdirs()
                DawgcordApp.http.newCall(okhttp3.Request.Builder().url(url).build()).execute().use { resp ->
                    if (resp.isSuccessful) {
                        // Downloading into a ".part" file and renaming it afterwards means the
                        // exists check never picks up a half-written download.
                        val tmp = java.io.File(f.parentFile, f.name + ".part")
                        resp.body?.byteStream()?.use { src -> tmp.outputStream().use { src.copyTo(it) } }
                        tmp.renameTo(f)
                    }
                }
            }
        }
        // A file that is not animated stays cached, so later calls skip the download and only
        // repeat this check.
        if (f.exists() && isApng(f)) f else null
    }

    /** True if `f` is an APNG (acTL chunk present before the first IDAT). */
    private fun isApng(f: java.io.File): Boolean = runCatching {
        // Only the first 4096 bytes are read, so an acTL chunk that comes later is not found.
        val hdr = ByteArray(minOf(f.length(), 4096L).toInt()).also { f.inputStream().use { ins -> ins.read(it) } }
        val ascii = hdr.toString(Charsets.ISO_8859_1)
        // ISO_8859_1 maps each byte to exactly one char, so string indices equal byte offsets.
        val a = ascii.indexOf("acTL"); val i = ascii.indexOf("IDAT")
        a >= 0 && (i < 0 || a < i)
    }.getOrDefault(false)

}
