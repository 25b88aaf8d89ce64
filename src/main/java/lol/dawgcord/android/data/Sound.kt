/*
 * Maps a sound JSON object to a Sound, filling defaults for missing fields, and renders it as an
 * inline token.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.floatOrNull

data class Sound(
    val id: String,
    val guildId: String,
    val name: String,
    val emojiName: String?,
    val emojiId: String?,
    val volume: Float,
) {
    val token get() = "<sound:$guildId:$id>"

    companion object {
        fun parse(o: JsonObject, guildFallback: String?): Sound? {
            // Without sound_id or id, the object is rejected with null.
            val id = o.str("sound_id") ?: o.str("id") ?: return null
            // The guild falls back to guildFallback, then to "0"; an absent or non-numeric volume
            // becomes 1.
            return Sound(
                id = id,
                guildId = o.str("guild_id") ?: guildFallback ?: "0",
                name = o.str("name") ?: "sound",
                emojiName = o.str("emoji_name"),
                emojiId = o.str("emoji_id"),
                volume = (o["volume"] as? JsonPrimitive)?.floatOrNull ?: 1f,
            )
        }
    }
}
