package lol.dawgcord.android.ui

import android.net.Uri

/** A gallery entry: its uri, whether it is a video, its duration and mime type. */
data class GalleryItem(val uri: Uri, val video: Boolean, val durationMs: Long, val mime: String?)
