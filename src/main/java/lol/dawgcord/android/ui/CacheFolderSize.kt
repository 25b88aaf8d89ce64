package lol.dawgcord.android.ui

import android.content.Context

/**
 * Any error while measuring the cache folder reports zero bytes instead of throwing.
 */
internal fun cacheFolderSize(context: Context): Long = runCatching { folderSize(context.cacheDir) }.getOrDefault(0L)
