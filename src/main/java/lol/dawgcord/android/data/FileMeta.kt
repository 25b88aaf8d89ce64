package lol.dawgcord.android.data

/**
 * The file descriptor of an attachment: name, type, size and the
 * key/iv it was encrypted with.
 */
data class FileMeta(
    val name: String,
    val filename: String,
    val contentType: String,
    val size: Long,
    val key: String,
    val iv: String,
    val width: Int?,
    val height: Int?,
    val spoiler: Boolean,
    /** Set for voice messages; a missing duration means a regular
     *  audio file. */
    val durationSecs: Double? = null,
    val waveform: String? = null,
) {
    val isImage: Boolean get() = contentType.startsWith("image/")
    val isAudio: Boolean get() = contentType.startsWith("audio/")
    /**
     * Falls back to the file extension when the content type is not video, so "clip.MP4" counts. A
     * name without a dot never matches.
     */
    val isVideo: Boolean get() =
        contentType.startsWith("video/") ||
            filename.substringAfterLast('.', "").lowercase() in
            setOf("mp4", "mov", "webm", "m4v", "mkv", "3gp")
    /**
     * A duration on a non-audio file does not make it a voice message.
     */
    val isVoiceMessage: Boolean get() = durationSecs != null && isAudio
}
