/*
 * Turns JSON emoji objects into GuildEmoji values that carry the caller's guild id, which markdown
 * then renders inline.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A custom guild emoji. */
data class GuildEmoji(val id: String, val name: String, val animated: Boolean, val guildId: String) {
    /** Discord-style emoji markdown. */
    val markdown: String get() = if (animated) "<a:$name:$id>" else "<:$name:$id>"
    companion object {
        fun parse(o: JsonObject, guildId: String): GuildEmoji? {
            val id = o.str("id") ?: return null
            // Skip unavailable emojis.
            if (o.bool("available") == false) return null
            // A missing name becomes "emoji" and a missing animated flag becomes false, so id 5
            // renders as <:emoji:5>.
            return GuildEmoji(id, o.str("name") ?: "emoji", o.bool("animated") ?: false, guildId)
        }
    }
}
