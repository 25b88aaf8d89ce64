package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A user-uploaded file attached to a message.
 *
 *  For voice messages we also expose `duration_secs` + `waveform`. */
data class Attachment(
    val id: String,
    val filename: String,
    val url: String,
    val proxyUrl: String?,
    val contentType: String?,
    val width: Int?,
    val height: Int?,
    /** Bytes. */
    val size: Long = 0,
    /** True if the file (or its filename) is marked as a spoiler. */
    val spoiler: Boolean = false,
    /** Description text of the file. `null` when none was supplied. */
    val description: String? = null,
    /** Seconds; together with an audio type this marks a voice message. */
    val durationSecs: Double? = null,
    val waveform: String? = null,
) {
    /**
     * A name without a dot yields "", which matches no extension set; "a.tar.gz" yields "gz".
     */
    private val ext: String get() = filename.substringAfterLast('.', "").lowercase()

    /**
     * Either the content type or the extension is enough, so one file can report more than one
     * kind.
     */
    val isImage: Boolean
        get() = contentType?.startsWith("image/") == true || ext in IMAGE_EXT
    val isVideo: Boolean
        get() = contentType?.startsWith("video/") == true || ext in VIDEO_EXT
    val isAudio: Boolean
        get() = contentType?.startsWith("audio/") == true || ext in AUDIO_EXT

    /** A file is treated as a voice message when it's an audio file *and* has a recorded duration. */
    val isVoiceMessage: Boolean get() = durationSecs != null && isAudio

    companion object {
        private val IMAGE_EXT = setOf("png", "jpg", "jpeg", "gif", "webp", "avif")
        private val VIDEO_EXT = setOf("mp4", "webm", "mov", "mkv")
        private val AUDIO_EXT = setOf("mp3", "ogg", "wav", "m4a", "flac", "opus")

        fun parse(o: JsonObject): Attachment? {
            // The URL is the only required field; without it the whole attachment is dropped as
            // null.
            val url = o.str("url") ?: return null
            // Fallback takes the last path segment minus the query, e.g. ".../files/b.png?x=1"
            // gives "b.png".
            val filename = o.str("filename") ?: url.substringAfterLast('/').substringBefore('?')
            // A file is a spoiler if its name has the SPOILER_ prefix or the spoiler flag bit is set.
            val spoilerFromFilename = filename.startsWith("SPOILER_")
            // Infix `and` binds tighter than `!=`; missing flags count as 0, and flags 12 gives 12
            // and 8 = 8, a spoiler.
            val spoilerFromFlags = (o.long("flags") ?: 0L) and 8L != 0L // 1<<3 in the flags bit-field
            // The id falls back to the URL so every parsed attachment has a non-null id.
            return Attachment(
                id = o.str("id") ?: url,
                filename = filename,
                url = url,
                proxyUrl = o.str("proxy_url"),
                contentType = o.str("content_type"),
                width = o.int("width"),
                height = o.int("height"),
                size = o.long("size") ?: 0,
                spoiler = spoilerFromFilename || spoilerFromFlags,
                description = o.str("description"),
                durationSecs = o.double("duration_secs"),
                waveform = o.str("waveform"),
            )
        }
    }
}
