/*
 * Builds asset URLs from the cdn base and page links from the web base. Hash-based assets use the
 * gif extension when the hash starts with "a_" and animation is allowed, and png otherwise. The
 * requested size goes in the size query parameter.
 */
package lol.dawgcord.android.data

data class Endpoints(
    val api: String,
    val gateway: String,
    val cdn: String,
    val web: String,
) {
    /**
     * For example, "a_x1" gives gif, but gives png when animate is false.
     */
    private fun ext(hash: String, animate: Boolean = true) =
        if (hash.startsWith("a_") && animate) "gif" else "png"

    /**
     * A user with no avatar hash falls back to the default avatar for their id.
     */
    fun avatar(u: User, size: Int = 80, animate: Boolean = true): String {
        val a = u.avatar
        return if (a != null) "$cdn/avatars/${u.id}/$a.${ext(a, animate)}?size=$size"
        else defaultAvatar(u.id)
    }

    fun defaultAvatar(userId: String): String {
        // The id is shifted right 22 bits, then taken mod 6. For example, "4194304" gives 1, so
        // 1.png; a non-numeric id gives 0.png.
        val idx = ((userId.toLongOrNull() ?: 0L) shr 22) % 6
        return "$cdn/embed/avatars/$idx.png"
    }

    /**
     * Returns null when the guild has no icon hash.
     */
    fun guildIcon(g: Guild, size: Int = 96): String? =
        g.icon?.let { "$cdn/icons/${g.id}/$it.${ext(it)}?size=$size" }

    fun guildIcon(guildId: String, hash: String, size: Int = 96) =
        "$cdn/icons/$guildId/$hash.${ext(hash)}?size=$size"

    fun emoji(id: String, animated: Boolean = false, size: Int = 48) =
        "$cdn/emojis/$id.${if (animated) "gif" else "png"}?size=$size"

    /**
     * formatType 3 yields a json URL with no size, 4 yields gif, and any other value yields png at
     * size 160.
     */
    fun sticker(s: Sticker): String = when (s.formatType) {
        3 -> "$cdn/stickers/${s.id}.json"
        4 -> "$cdn/stickers/${s.id}.gif?size=160"
        else -> "$cdn/stickers/${s.id}.png?size=160"
    }

    fun roleIcon(roleId: String, hash: String, size: Int = 32) =
        "$cdn/role-icons/$roleId/$hash.png?size=$size"

    fun decoration(asset: String, size: Int = 96) = "$cdn/avatar-decoration-presets/$asset.png?size=$size&passthrough=true"

    fun serverTagBadge(guildId: String, badge: String, size: Int = 32) =
        "$cdn/clan-badges/$guildId/$badge.png?size=$size"

    fun invite(code: String) = "$web/invite/$code"

    fun messageLink(guildId: String?, channelId: String, messageId: String) =
        "$web/channels/${guildId ?: "@me"}/$channelId/$messageId"

    fun memberAvatar(guildId: String, userId: String, hash: String, size: Int = 80, animate: Boolean = true) =
        "$cdn/guilds/$guildId/users/$userId/avatars/$hash.${ext(hash, animate)}?size=$size"

    fun banner(userId: String, hash: String, size: Int = 600) =
        "$cdn/banners/$userId/$hash.${ext(hash)}?size=$size"

    fun memberBanner(guildId: String, userId: String, hash: String, size: Int = 600) =
        "$cdn/guilds/$guildId/users/$userId/banners/$hash.${ext(hash)}?size=$size"

    fun guildBanner(g: Guild, size: Int = 600): String? =
        g.banner?.let { "$cdn/banners/${g.id}/$it.${ext(it)}?size=$size" }

    /**
     * Splash and group icon URLs are always png, whatever the hash prefix.
     */
    fun guildSplash(g: Guild, size: Int = 600): String? =
        g.splash?.let { "$cdn/splashes/${g.id}/$it.png?size=$size" }

    fun groupIcon(c: Channel, size: Int = 80): String? =
        c.icon?.let { "$cdn/channel-icons/${c.id}/$it.png?size=$size" }

    /**
     * Sound URLs carry no extension or size.
     */
    fun sound(id: String) = "$cdn/soundboard-sounds/$id"

    fun badgeIcon(icon: String) = "$cdn/badge-icons/$icon.png"

    fun appIcon(appId: String, hash: String, size: Int = 64) =
        "$cdn/app-icons/$appId/$hash.png?size=$size"
}
