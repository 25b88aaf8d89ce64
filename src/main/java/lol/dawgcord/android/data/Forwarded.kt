package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * A forwarded message's snapshot — content, attachments, embeds,
 * time, components, flags and stickers, never its
 * `referenced_message`, so nesting is bounded to one level.
 */
data class Forwarded(
    val content: String,
    val attachments: List<Attachment>,
    val embeds: List<Embed>,
    val timestamp: String?,
    /** Raw message components; null when absent or empty. */
    val components: JsonArray? = null,
    val flags: Long = 0,
    /** Stickers from `sticker_items`. */
    val stickers: List<Sticker> = emptyList(),
) {
    /**
     * Missing arrays become empty lists. Attachments that fail to parse and stickers without an id
     * are skipped. A sticker's name defaults to empty and its format_type to 1.
     */
    companion object {
        /** Reads only the snapshot fields; any nested
         *  `referenced_message` is ignored. */
        fun parse(o: JsonObject): Forwarded = Forwarded(
            content = o.str("content") ?: "",
            attachments = o.arr("attachments")?.objects()
                ?.mapNotNull(Attachment::parse) ?: emptyList(),
            embeds = o.arr("embeds")?.objects()?.map(Embed::parse)
                ?: emptyList(),
            timestamp = o.str("timestamp"),
            components = o.arr("components")?.takeIf { it.isNotEmpty() },
            flags = o.bits("flags"),
            stickers = o.arr("sticker_items")?.objects()
                ?.mapNotNull { s -> s.str("id")?.let { Sticker(it, s.str("name") ?: "", s.int("format_type") ?: 1) } }
                ?: emptyList(),
        )
    }
}
