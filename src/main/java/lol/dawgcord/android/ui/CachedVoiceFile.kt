package lol.dawgcord.android.ui

import android.content.Context
import java.io.File
import lol.dawgcord.android.data.FileMeta

/** Writes the decrypted voice bytes to the app cache (stable per-attachment name) and returns its path. */
private suspend fun cachedVoiceFile(ctx: Context, meta: FileMeta, bytes: ByteArray): String {
    val dir = File(ctx.cacheDir, "voice").apply { mkdirs() }
    // Ogg clips keep their extension; everything else is stored as .m4a.
    val ext = if (meta.contentType == "audio/ogg") "ogg" else "m4a"
    val file = File(dir, "${meta.name.substringBefore('.')}.$ext")
    if (!file.exists()) file.writeBytes(bytes)
    return file.absolutePath
}
