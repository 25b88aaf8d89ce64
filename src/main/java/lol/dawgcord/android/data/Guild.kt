/*
 * Models a guild and builds one from a JSON object through the companion's parse. parse returns
 * null without an id or a name. It turns each channel, role, emoji and sticker entry into a model
 * and drops entries its parser rejects. Other settings fall back to a nested properties object,
 * then to fixed defaults. acronym, isCommunity and everyoneRole are recomputed on every access
 * from name, features and roles.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/**
 * The constructor defaults match the fallbacks in parse: afkTimeout 300, the numeric settings 0
 * and premiumProgressBar false.
 */
data class Guild(
    val id: String,
    val name: String,
    val icon: String?,
    val channels: List<Channel>,
    val roles: List<Role> = emptyList(),
    val emojis: List<GuildEmoji> = emptyList(),
    val stickers: List<Sticker> = emptyList(),
    val description: String? = null,
    val ownerId: String? = null,
    val memberCount: Int? = null,
    val banner: String? = null,
    val splash: String? = null,
    val features: List<String> = emptyList(),
    val systemChannelId: String? = null,
    val rulesChannelId: String? = null,
    val afkChannelId: String? = null,
    val afkTimeout: Int = 300,
    val verificationLevel: Int = 0,
    val defaultNotifications: Int = 0,
    val explicitFilter: Int = 0,
    val premiumTier: Int = 0,
    val vanityCode: String? = null,
    val preferredLocale: String? = null,
    val joinedAt: String? = null,
    val systemChannelFlags: Int = 0,
    val premiumProgressBar: Boolean = false,
    val mfaLevel: Int = 0,
    val publicUpdatesChannelId: String? = null,
    val safetyAlertsChannelId: String? = null
) {
    /** Up to three initials taken from the words of the name. */
    val acronym: String
        get() = name.split(Regex("\\s+"))
            .filter { it.isNotEmpty() }
            .take(3)
            .joinToString("") { it.take(1) }

    /**
     * Matches the exact, case-sensitive entry "COMMUNITY"; an empty feature list gives false.
     */
    val isCommunity: Boolean get() = features.contains("COMMUNITY")

    /**
     * The everyone role is the role whose id equals the guild's own id; with no roles, as when the
     * JSON had no roles array, this is null.
     */
    val everyoneRole: Role?
        get() = roles.firstOrNull { it.id == id }

    companion object {
        fun parse(raw: JsonObject): Guild? {
            // The id is read only from the top-level object, never from properties, and without it
            // no guild is built.
            val id = raw.str("id") ?: return null
            // Most fields are read from the object itself first, then from `properties`.
            val properties = raw.obj("properties")

            // A name missing from both places rejects the whole guild, unlike the other text
            // fields, which stay null.
            val name = raw.str("name") ?: properties?.str("name") ?: return null
            val icon = raw.str("icon") ?: properties?.str("icon")

            // Channels and emojis are given the guild id while roles and stickers are not; in
            // every list a missing array gives an empty list.
            val channels = raw.arr("channels")
                ?.objects()
                ?.mapNotNull { Channel.parse(it, id) }
                ?: emptyList()

            val roles = raw.arr("roles")?.objects()?.mapNotNull { Role.parse(it) } ?: emptyList()
            val emojis = raw.arr("emojis")
                ?.objects()
                ?.mapNotNull { GuildEmoji.parse(it, id) }
                ?: emptyList()
            val stickers = raw.arr("stickers")?.objects()?.mapNotNull { Sticker.parse(it) }
                ?: emptyList()

            // memberCount prefers member_count in either place over approximate_member_count, so a
            // top-level approximate count loses to an exact count under properties. If a top-level
            // features array exists, it is used whole, even when empty. joinedAt is read only from
            // the top level, and premiumProgressBar is true only when the found value is exactly
            // true.
            return Guild(
                id = id,
                name = name,
                icon = icon,
                channels = channels,
                roles = roles,
                emojis = emojis,
                stickers = stickers,
                description = raw.str("description") ?: properties?.str("description"),
                ownerId = raw.str("owner_id") ?: properties?.str("owner_id"),
                memberCount = raw.int("member_count") ?: properties?.int("member_count")
                    ?: raw.int("approximate_member_count") ?: properties?.int("approximate_member_count"),
                banner = raw.str("banner") ?: properties?.str("banner"),
                splash = raw.str("splash") ?: properties?.str("splash"),
                features = (raw.arr("features") ?: properties?.arr("features"))?.strings() ?: emptyList(),
                systemChannelId = raw.str("system_channel_id") ?: properties?.str("system_channel_id"),
                rulesChannelId = raw.str("rules_channel_id") ?: properties?.str("rules_channel_id"),
                afkChannelId = raw.str("afk_channel_id") ?: properties?.str("afk_channel_id"),
                afkTimeout = raw.int("afk_timeout") ?: properties?.int("afk_timeout") ?: 300,
                verificationLevel = raw.int("verification_level") ?: properties?.int("verification_level") ?: 0,
                defaultNotifications = raw.int("default_message_notifications")
                    ?: properties?.int("default_message_notifications") ?: 0,
                explicitFilter = raw.int("explicit_content_filter")
                    ?: properties?.int("explicit_content_filter") ?: 0,
                premiumTier = raw.int("premium_tier") ?: properties?.int("premium_tier") ?: 0,
                vanityCode = raw.str("vanity_url_code") ?: properties?.str("vanity_url_code"),
                preferredLocale = raw.str("preferred_locale") ?: properties?.str("preferred_locale"),
                joinedAt = raw.str("joined_at"),
                systemChannelFlags = raw.int("system_channel_flags") ?: properties?.int("system_channel_flags") ?: 0,
                premiumProgressBar = (raw.bool("premium_progress_bar_enabled")
                    ?: properties?.bool("premium_progress_bar_enabled")) == true,
                mfaLevel = raw.int("mfa_level") ?: properties?.int("mfa_level") ?: 0,
                publicUpdatesChannelId = raw.str("public_updates_channel_id") ?: properties?.str("public_updates_channel_id"),
                safetyAlertsChannelId = raw.str("safety_alerts_channel_id") ?: properties?.str("safety_alerts_channel_id")
            )
        }
    }
}
