package lol.dawgcord.android.ui

/** A parsed WebM: the clip geometry, its frames and its loop length. */
class WebmVideo(
    val mime: String,
    val width: Int,
    val height: Int,
    val frames: List<WebmFrame>,
    val loopUs: Long,
)
