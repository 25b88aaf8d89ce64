package lol.dawgcord.android.ui

import android.content.Context
import java.io.File
import lol.dawgcord.android.data.FileMeta

/** Writes the decrypted video bytes to the app cache (stable per-attachment name) and returns its path. */
private suspend fun encryptedVideoPath(ctx: Context, meta: FileMeta, bytes: ByteArray): String {
    val dir = File(ctx.cacheDir, "e2ee-video").apply { mkdirs() }
    val ext = meta.filename.substringAfterLast('.', "mp4").take(5)
    val file = File(dir, "${meta.name.substringBefore('.')}.$ext")
    if (!file.exists()) file.writeBytes(bytes)
    return file.absolutePath
}
