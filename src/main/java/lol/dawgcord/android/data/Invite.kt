/*
 * Turns a JSON invite payload into an immutable Invite value. Guild details are read from a nested
 * "guild" object and channel details from a nested "channel" object, with top-level id keys as
 * fallbacks. Optional numbers and lists default to 0 or empty rather than null.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A guild invite or a group-DM invite (no guild). */
data class Invite(
    val code: String,
    val guildId: String?,
    val guildName: String?,
    val guildIcon: String?,
    val channelName: String?,
    val inviter: User?,
    val uses: Int?,
    val maxUses: Int?,
    val expiresAt: String?,
    val memberCount: Int?,
    val onlineCount: Int?,
    val guildBanner: String? = null,
    val guildSplash: String? = null,
    val guildDescription: String? = null,
    val guildFeatures: List<String> = emptyList(),
    val premiumTier: Int = 0,
    val channelId: String? = null,
    /** 3 = group DM. */
    val channelType: Int = 0,
    val channelIcon: String? = null,
    /** Members of the invited group DM. */
    val recipients: List<User> = emptyList(),
) {
    /** True for an invite to a group DM rather than a guild. */
    val isGroup: Boolean get() = guildId == null && channelType == 3

    companion object {
        fun parse(o: JsonObject): Invite? {
            // The code is the only required key. Without it the whole invite is rejected as null
            // instead of being built partially.
            val code = o.str("code") ?: return null
            // Either nested object may be absent. When it is, every field drawn from it falls back
            // to null, an empty list, or 0.
            val guild = o.obj("guild")
            val channel = o.obj("channel")
            // The nested guild id takes priority, and the top-level "guild_id" is used only when
            // that is missing.
            val gChannelId: String? = guild?.str("id") ?: o.str("guild_id")
            // Recipients that User.parse rejects are dropped. For example, a payload with channel
            // type 3 and neither a guild object nor "guild_id" yields a null guildId, so isGroup
            // is true.
            return Invite(
                code = code,
                guildId = gChannelId,
                guildName = guild?.str("name"),
                guildIcon = guild?.str("icon"),
                channelName = channel?.str("name"),
                inviter = User.parse(o.obj("inviter")),
                uses = o.int("uses"),
                maxUses = o.int("max_uses"),
                expiresAt = o.str("expires_at"),
                memberCount = o.int("approximate_member_count"),
                onlineCount = o.int("approximate_presence_count"),
                guildBanner = guild?.str("banner"),
                guildSplash = guild?.str("splash"),
                guildDescription = guild?.str("description"),
                guildFeatures = guild?.arr("features")?.strings() ?: emptyList(),
                premiumTier = guild?.int("premium_tier") ?: 0,
                channelId = channel?.str("id") ?: o.str("channel_id"),
                channelType = channel?.int("type") ?: 0,
                channelIcon = channel?.str("icon"),
                recipients = channel?.arr("recipients")?.objects()
                    ?.mapNotNull { User.parse(it) } ?: emptyList(),
            )
        }
    }
}
