/*
 * Models a Discord user read from a JSON payload and derives the names and flags shown for it.
 * parse builds a full User from a payload and fills defaults for missing keys. mergedWith applies
 * a partial payload: it parses the payload as a patch, then keeps the current value of every field
 * whose source key is absent. The computed properties pick the visible name, the handle with an
 * optional discriminator, and flag-based bot checks.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/**
 * Raw Discord user identity.
 */
data class User(
    val id: String,
    val username: String,
    val globalName: String?,
    val avatar: String?,
    val bot: Boolean = false,
    val system: Boolean = false,
    val banner: String? = null,
    val accentColor: Int? = null,
    /** Raw `public_flags` bitmask. 1 << 16 = VERIFIED_BOT. */
    val publicFlags: Long = 0L,
    val decoration: String? = null,
    /** Server-tag / clan — null if the user has no tag. */
    val serverTag: ServerTag? = null,
    /** Legacy discriminator; "0" and "0000" mean none. */
    val discriminator: String? = null,
    /** `collectibles.nameplate.palette`. */
    val nameplatePalette: String? = null,
    /** `collectibles.nameplate.asset`. */
    val nameplate: String? = null,
    /** `avatar_decoration_data.sku_id`. */
    val decorationSku: String? = null,
    val nameplateSku: String? = null,
    /** Name-style spec from `display_name_styles`. */
    val nameStyle: NameStyle? = null,
) {
    /**
     * A null or blank global name falls back to the username, so a globalName of "  " shows the
     * username.
     */
    val displayName: String get() = globalName?.takeIf { it.isNotBlank() } ?: username

    /**
     * A null, "0" or "0000" discriminator yields the bare username, while "1234" yields
     * "alice#1234" for username "alice".
     */
    val handle: String get() = when {
        discriminator == null || discriminator == "0" || discriminator == "0000" -> username
        else -> "$username#$discriminator"
    }

    /**
     * A bot that is also marked system is not counted as an app.
     */
    val isApp: Boolean get() = bot && !system

    /**
     * Tests bit 16 of the flags, so 65536 gives true and 65535 gives false.
     */
    val verifiedBot: Boolean get() = (publicFlags and (1L shl 16)) != 0L

    /**
     * Fields that share a source key change together. avatar_decoration_data governs both
     * decoration and decorationSku, and collectibles governs all three nameplate fields. For
     * example, a patch with "collectibles" but no nameplate inside clears all three nameplate
     * fields.
     */
    fun mergedWith(o: JsonObject): User {
        // parse returns null when the payload has no id, so such a patch leaves the user
        // unchanged.
        val patch = Companion.parse(o) ?: return this
        // Fields present in the patch replace the current ones (including nulls);
        // absent fields keep the current values. The id comes from the patch.
        return patch.copy(
            username = if (o.containsKey("username")) patch.username else username,
            globalName = if (o.containsKey("global_name")) patch.globalName else globalName,
            avatar = if (o.containsKey("avatar")) patch.avatar else avatar,
            banner = if (o.containsKey("banner")) patch.banner else banner,
            accentColor = if (o.containsKey("accent_color")) patch.accentColor else accentColor,
            publicFlags = if (o.containsKey("public_flags")) patch.publicFlags else publicFlags,
            bot = if (o.containsKey("bot")) patch.bot else bot,
            system = if (o.containsKey("system")) patch.system else system,
            discriminator = if (o.containsKey("discriminator")) patch.discriminator else discriminator,
            decoration = if (o.containsKey("avatar_decoration_data")) patch.decoration else decoration,
            decorationSku = if (o.containsKey("avatar_decoration_data")) patch.decorationSku else decorationSku,
            // The tag may arrive as either primary_guild or clan.
            serverTag = if (o.containsKey("primary_guild") || o.containsKey("clan")) patch.serverTag else serverTag,
            nameplate = if (o.containsKey("collectibles")) patch.nameplate else nameplate,
            nameplateSku = if (o.containsKey("collectibles")) patch.nameplateSku else nameplateSku,
            nameplatePalette = if (o.containsKey("collectibles")) patch.nameplatePalette else nameplatePalette,
            nameStyle = if (o.containsKey("display_name_styles")) patch.nameStyle else nameStyle,
        )
    }

    companion object {
        /**
         * Returns null for null input or a missing id. Every other field is optional and gets a
         * default or null.
         */
        fun parse(o: JsonObject?): User? {
            val d = o ?: return null
            val id = d.str("id") ?: return null
            // The "unknown" placeholder only survives mergedWith when the patch actually carried a
            // username key.
            val username = d.str("username") ?: "unknown"
            val globalName = d.str("global_name")
            val avatar = d.str("avatar")
            val bot = d.bool("bot") ?: false
            val system = d.bool("system") ?: false
            val banner = d.str("banner")
            val accent = d.int("accent_color")
            val flags = d.bits("public_flags")
            val decoration = d.obj("avatar_decoration_data")?.str("asset")
            // primary_guild wins when present, and clan is read only when there is no
            // primary_guild object.
            val clan = d.obj("primary_guild") ?: d.obj("clan")
            val serverTag = ServerTag.parse(clan)
            val discriminator = d.str("discriminator")
            // This local holds the palette and is passed as nameplatePalette, while nameplateAsset
            // becomes nameplate.
            val nameplate = d.obj("collectibles")
                ?.obj("nameplate")?.str("palette")
            val nameplateAsset = d.obj("collectibles")
                ?.obj("nameplate")?.str("asset")
            val decorationSku = d.obj("avatar_decoration_data")?.str("sku_id")
            val nameplateSku = d.obj("collectibles")
                ?.obj("nameplate")?.str("sku_id")
            val nameStyle = NameStyle.parse(d.obj("display_name_styles"))
            return User(
                id = id,
                username = username,
                globalName = globalName,
                avatar = avatar,
                bot = bot,
                system = system,
                banner = banner,
                accentColor = accent,
                publicFlags = flags,
                decoration = decoration,
                serverTag = serverTag,
                discriminator = discriminator,
                nameplatePalette = nameplate,
                nameplate = nameplateAsset,
                decorationSku = decorationSku,
                nameplateSku = nameplateSku,
                nameStyle = nameStyle,
            )
        }
    }
}
