package lol.dawgcord.android.ui

import android.content.Context
import java.io.File

/**
 * Any error while measuring the cache folder reports zero bytes instead of throwing.
 */
internal fun cacheFolderSize(context: Context): Long = runCatching { folderSize(context.cacheDir) }.getOrDefault(0L)

/** Total bytes of the files under [dir], walked recursively. */
internal fun folderSize(dir: File): Long = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
