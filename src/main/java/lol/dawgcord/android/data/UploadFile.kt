/*
 * Holds one upload's bytes together with metadata such as dimensions, duration, spoiler flag and
 * description.
 */
package lol.dawgcord.android.data

/** A file to upload. */
class UploadFile(
    val name: String,
    val mime: String,
    val bytes: ByteArray,
    val width: Int? = null,
    val height: Int? = null,
    val spoiler: Boolean = false,
    val durationSecs: Double? = null,
    val waveform: String? = null,
    val source: String? = null,
    /** Per-attachment description. */
    val description: String? = null,
) {
    /**
     * Copies the upload with a new spoiler flag, description or name; the same byte array is
     * passed on, not duplicated.
     */
    fun with(spoiler: Boolean = this.spoiler, description: String? = this.description, name: String = this.name) =
        UploadFile(name, mime, bytes, width, height, spoiler, durationSecs, waveform, source, description)
}
