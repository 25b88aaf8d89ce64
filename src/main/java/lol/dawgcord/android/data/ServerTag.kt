package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** The server tag a user shows next to the name (`primary_guild` / `clan`). */
data class ServerTag(val guildId: String, val tag: String, val badge: String? = null) {
    companion object {
        /** Null when there is no object, no guild or tag, or the tag is switched off. */
        fun parse(o: JsonObject?): ServerTag? {
            if (o == null || o.bool("identity_enabled") == false) return null
            val guildId = o.str("identity_guild_id") ?: o.str("guild_id") ?: return null
            val tag = o.str("tag") ?: return null
            return ServerTag(guildId, tag, o.str("badge"))
        }
    }
}
