/*
 * Builds a Member from a JSON member object, reading the user, nickname, roles, avatar, timeout
 * and cosmetic fields. It can also report whether the member's timeout is still running.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

data class Member(
    val userId: String,
    val user: User?,
    val nick: String?,
    val roles: List<String>,
    val avatar: String?,
    val banner: String? = null,
    val joinedAt: String? = null,
    val timeoutUntil: Long? = null,
    val mute: Boolean = false,
    val deaf: Boolean = false,
    val premiumSince: String? = null,
    val nameStyle: NameStyle? = null,
    val decoration: String? = null,
    val decorationSku: String? = null,
    val nameplateSku: String? = null,
    val nameplate: String? = null
) {
    /**
     * A missing timeout counts as 0, and the check is strict; for example, timeoutUntil 5000 with
     * now 5000 gives false.
     */
    fun timedOut(now: Long = System.currentTimeMillis()): Boolean = (timeoutUntil ?: 0L) > now

    companion object {
        fun parse(o: JsonObject, userIdFallback: String? = null): Member? {
            val user = User.parse(o.obj("user"))
            // The id is taken from the nested user first, then user_id, then id, then the caller's
            // fallback, and parsing gives null if all are absent.
            val uid = user?.id ?: o.str("user_id") ?: o.str("id") ?: userIdFallback ?: return null
            val collectibles = o.obj("collectibles")
            val nameplateAlmostData = collectibles?.obj("nameplate")
            val nameplateSkuId = nameplateAlmostData?.str("sku_id")
            // The member's nameplate is kept only when it isn't the same as the user's own
            val validNameplate = nameplateAlmostData != null &&
                (user == null ||
                    nameplateSkuId == null ||
                    nameplateSkuId != user.nameplateSku ||
                    nameplateAlmostData.str("asset") != user.nameplate)
            // When the nested nameplate matches the user's sku and asset, both nameplate fields
            // become null; a nameplate without sku_id is kept but gets a null sku.
            val nameplateEmoteSku = nameplateSkuId?.takeIf { validNameplate }
            val nameplateEmote = if (validNameplate) nameplateAlmostData?.str("asset") else null
            // timeoutUntil is null when communication_disabled_until is absent or unparsable, and
            // missing mute or deaf flags count as false.
            return Member(
                userId = uid,
                user = user,
                nick = o.str("nick"),
                roles = o.arr("roles")?.strings().orEmpty(),
                avatar = o.str("avatar"),
                banner = o.str("banner"),
                joinedAt = o.str("joined_at"),
                timeoutUntil = parseTime(o.str("communication_disabled_until")),
                mute = o.bool("mute") ?: false,
                deaf = o.bool("deaf") ?: false,
                premiumSince = o.str("premium_since"),
                nameStyle = NameStyle.parse(o.obj("display_name_styles")),
                decoration = o.obj("avatar_decoration_data")?.str("asset"),
                decorationSku = o.obj("avatar_decoration_data")?.str("sku_id"),
                nameplate = nameplateEmote,
                nameplateSku = nameplateEmoteSku
            )
        }
    }
}
