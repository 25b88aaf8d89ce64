/*
 * Builds a message Payload from a JSON object by reading optional arrays; wherever a lookup yields
 * null, the code falls back to an empty string, an empty list or a fixed default.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/** text content, encrypted-file attachments, embed cards, stickers, rich embeds. */
data class Payload(
    val content: String,
    val files: List<FileMeta>,
    val cards: List<EmbedField>,
    val stickers: List<Sticker>,
    val embeds: List<Embed> = emptyList(),
) {
    companion object {
        /**
         * The "embeds" array is read twice: once flattened into cards, giving every field of every
         * embed in order, and once mapped whole through Embed.parse. For example, two embeds with
         * 2 and 1 fields give three cards and two embeds.
         */
        fun parse(o: JsonObject): Payload = Payload(
            content = o.str("content") ?: "",
            files = o.arr("attachments")?.objects()?.mapNotNull { a ->
                val name = a.str("name"); val key = a.str("key"); val iv = a.str("iv")
                // An attachment is kept only if it has name, key and iv. Otherwise, filename falls
                // back to name and size falls back to 0.
                if (name != null && key != null && iv != null) FileMeta(
                    name = name, filename = a.str("filename") ?: name,
                    contentType = a.str("content_type") ?: "application/octet-stream",
                    size = a.long("size") ?: 0, key = key, iv = iv,
                    width = a.int("width"), height = a.int("height"),
                    spoiler = a.bool("spoiler") ?: false,
                    durationSecs = a.double("duration_secs"),
                    waveform = a.str("waveform")
                ) else null
            } ?: emptyList(),
            cards = o.arr("embeds")?.objects()?.flatMap { e ->
                e.arr("fields")?.objects()?.map { f -> EmbedField(f.str("name") ?: "", f.str("value") ?: "") } ?: emptyList()
            } ?: emptyList(),
            stickers = o.arr("stickers")?.objects()?.mapNotNull { s ->
                val id = s.str("id")
                // A sticker without an id is skipped, and format_type defaults to 1.
                if (id != null) Sticker(id, s.str("name") ?: "", s.int("format_type") ?: 1) else null
            } ?: emptyList(),
            embeds = o.arr("embeds")?.objects()?.map { Embed.parse(it) } ?: emptyList(),
        )
    }
}
