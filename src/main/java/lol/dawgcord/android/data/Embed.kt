/*
 * Holds one Discord embed as flat fields and converts it both ways. parse reads a JsonObject and
 * flattens the author, provider and footer objects into separate strings. toJson rebuilds the
 * nested shape and writes only the parts that are not null. Media becomes EmbedMedia only when it
 * has a URL, with proxy URLs preferred, so a round trip can swap url for proxy_url and drop media
 * that has no URL. The derived properties let a renderer test for emptiness, safety-notice types
 * and bare media.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * A Discord embed. `type` is the renderer discriminator (`rich` / `image` / `safety_policy_notice` / …);
 * it defaults to `rich` when the JSON has none.
 */
data class Embed(
    val type: String,
    val title: String?,
    val description: String?,
    val url: String?,
    val color: Int?,
    val timestamp: String?,
    val authorName: String?,
    val authorUrl: String?,
    val authorIcon: String?,
    val providerName: String?,
    val fields: List<EmbedField>,
    val image: EmbedMedia?,
    val thumbnail: EmbedMedia?,
    val video: EmbedMedia?,
    val footer: String?,
    val footerIcon: String?,
) {
    /** True when there's nothing to draw. */
    val isEmpty: Boolean
        get() = title == null && description == null && authorName == null && fields.isEmpty() &&
            image == null && thumbnail == null && footer == null && video == null

    /** A safety notice card. */
    val isSafetyCard: Boolean
        get() = type == "safety_policy_notice" || type == "safety_system_notification"

    /** Field value looked up by name. */
    fun field(name: String): String? = fields.firstOrNull { it.name == name }?.value

    /** A bare image/gifv embed that carries a thumbnail or a video. */
    val isPlainMedia: Boolean
        get() = (type == "image" || type == "gifv") && (thumbnail != null || video != null)

    /** This embed as a Discord-shaped JSON object. */
    fun toJson(): JsonObject = buildJsonObject {
        // type is non-null, so it is always written; since parse falls back to "rich", a parsed
        // embed that lacked type re-serializes with "type":"rich".
        put("type", JsonPrimitive(type))
        title?.let { put("title", JsonPrimitive(it)) }
        description?.let { put("description", JsonPrimitive(it)) }
        url?.let { put("url", JsonPrimitive(it)) }
        color?.let { put("color", JsonPrimitive(it)) }
        timestamp?.let { put("timestamp", JsonPrimitive(it)) }
        // The author object exists only when authorName is set, so an authorUrl or authorIcon
        // without a name is dropped on output.
        authorName?.let { name ->
            put("author", buildJsonObject {
                put("name", JsonPrimitive(name))
                authorUrl?.let { put("url", JsonPrimitive(it)) }
                // This is written as icon_url even when parse took it from proxy_icon_url.
                authorIcon?.let { put("icon_url", JsonPrimitive(it)) }
            })
        }
        providerName?.let { put("provider", buildJsonObject { put("name", JsonPrimitive(it)) }) }
        // An empty field list omits the key entirely rather than writing an empty array.
        if (fields.isNotEmpty()) put("fields", JsonArray(fields.map { f ->
            buildJsonObject {
                put("name", JsonPrimitive(f.name)); put("value", JsonPrimitive(f.value))
                // inline is always emitted; parse defaults it to false, so a field read without
                // inline comes back as "inline":false.
                put("inline", JsonPrimitive(f.inline))
            }
        }))
        image?.let { put("image", mediaJson(it)) }
        thumbnail?.let { put("thumbnail", mediaJson(it)) }
        video?.let { put("video", mediaJson(it)) }
        // As with author, footerIcon survives only when footer text exists.
        footer?.let { text -> put("footer", buildJsonObject {
            put("text", JsonPrimitive(text))
            footerIcon?.let { put("icon_url", JsonPrimitive(it)) }
        }) }
    }

    /**
     * url is always present because EmbedMedia is only built from a found URL; width and height
     * appear only if known.
     */
    private fun mediaJson(m: EmbedMedia): JsonObject = buildJsonObject {
        put("url", JsonPrimitive(m.url))
        m.width?.let { put("width", JsonPrimitive(it)) }
        m.height?.let { put("height", JsonPrimitive(it)) }
    }

    companion object {
        /**
         * Returns null for a missing object or for one with neither proxy_url nor url, so
         * {"width":10} leaves the embed with no image.
         */
        private fun media(o: JsonObject?): EmbedMedia? {
            o ?: return null
            val u = o.str("proxy_url") ?: o.str("url") ?: return null
            return EmbedMedia(u, o.int("width"), o.int("height"))
        }

        /**
         * Missing keys become null, while a missing field name or value becomes an empty string,
         * so a field entry like {} yields EmbedField("", "", false).
         */
        fun parse(o: JsonObject): Embed {
            return Embed(
                type = o.str("type") ?: "rich",
                title = o.str("title"),
                description = o.str("description"),
                url = o.str("url"),
                color = o.int("color"),
                timestamp = o.str("timestamp"),
                authorName = o.obj("author")?.str("name"),
                authorUrl = o.obj("author")?.str("url"),
                authorIcon = o.obj("author")?.let { it.str("proxy_icon_url") ?: it.str("icon_url") },
                providerName = o.obj("provider")?.str("name"),
                fields = o.arr("fields")?.objects()?.map { f ->
                    EmbedField(f.str("name") ?: "", f.str("value") ?: "", f.bool("inline") ?: false)
                } ?: emptyList(),
                image = media(o.obj("image")),
                thumbnail = media(o.obj("thumbnail")),
                video = media(o.obj("video")),
                footer = o.obj("footer")?.str("text"),
                footerIcon = o.obj("footer")?.let { it.str("proxy_icon_url") ?: it.str("icon_url") },
            )
        }
    }
}
