/*
 * Builds an immutable Profile from a profile JSON object, reading the top level plus optional
 * "user_profile", "guild_member_profile" and "guild_member" sub-objects. Parsing needs a parsable
 * user, and every other field resolves through an ordered fallback chain or ends as null or an
 * empty collection. Widgets go through parseWidget, which normalises several payload shapes into
 * ProfileWidget and WidgetGame values. The creation time is derived from the user id, and frameSku
 * is recomputed from collectibles on each read.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * A user profile parsed leniently from the profile JSON blob; missing fields
 * fall back to the user object or to empty values.
 */
data class Profile(
    val user: User,
    val bio: String?,
    val pronouns: String?,
    val banner: String?,
    val accentColor: Int?,
    val themeColors: List<Int>,
    val mutualGuildIds: List<String>,
    val mutualFriends: List<User>,
    val mutualFriendsCount: Int?,
    val badges: List<Badge>,
    // Member (guild) overlay
    val memberNick: String?,
    val memberRoles: List<String>,
    val memberBio: String?,
    val memberBanner: String?,
    val memberAvatar: String?,
    val memberJoinedAt: String?,
    val premiumSince: String?,
    val connections: List<JsonObject>,
    val widgets: List<ProfileWidget>,
    val createdAt: Long?,             // derived from user.id (snowflake)
    // Cosmetics: skuId -> type (3 = avatar frame)
    val collectibles: Map<String, Int> = emptyMap(),
    val effectSku: String? = null,   // profile-effect sku id
) {
    /**
     * Map keys are unique, but several skus can have type 3; then toMap's insertion order (array
     * order) decides, so the earliest such sku wins.
     */
    val frameSku: String? get() = collectibles.entries.firstOrNull { it.value == 3 }?.key
    companion object {
        /** Parse the user-profile blob shape. Returns null if there is no parsable `user`. */
        fun parse(o: JsonObject?): Profile? {
            if (o == null) return null
            // Only the user is mandatory: without it the whole result is null, while each other
            // sub-object may be absent and only empties its own fields.
            val user = User.parse(obj(o, "user")) ?: return null
            val up = obj(o, "user_profile")
            val gup = obj(o, "guild_member_profile")
            val member = obj(o, "guild_member")

            // A top-level "widgets" array wins even when empty; the user_profile copy is read only
            // when the top-level key gives null.
            val widgetsArr = arr(o, "widgets") ?: up?.let { arr(it, "widgets") }

            // Fallback order per field: guild-member profile, then user profile, then the user
            // object. Only pronouns and memberBio treat a blank guild value as missing.
            return Profile(
                user = user,
                bio = up?.let { str(it, "bio") } ?: obj(o, "user")?.let { str(it, "bio") },
                // a non-blank guild-member value wins over the profile one
                pronouns = gup?.let { str(it, "pronouns") }?.ifBlank { null }
                    ?: up?.let { str(it, "pronouns") },
                banner = up?.let { str(it, "banner") } ?: user.banner,
                accentColor = up?.let { int_(it, "accent_color") } ?: user.accentColor,
                themeColors = (gup?.let { arr(it, "theme_colors") }
                    ?: up?.let { arr(it, "theme_colors") })
                    ?.mapNotNull { el -> (el as? JsonPrimitive)?.intOrNull } ?: emptyList(),
                mutualGuildIds = arr(o, "mutual_guilds")?.let { objects(it) }
                    ?.mapNotNull { str(it, "id") } ?: emptyList(),
                mutualFriends = arr(o, "mutual_friends")?.let { objects(it) }
                    ?.mapNotNull { User.parse(it) } ?: emptyList(),
                mutualFriendsCount = int_(o, "mutual_friends_count"),
                badges = arr(o, "badges")?.let { objects(it) }?.mapNotNull { bo ->
                    val id = str(bo, "id") ?: return@mapNotNull null
                    // Badges without an id are dropped, and a missing description becomes an empty
                    // string rather than null.
                    Badge(id, str(bo, "description") ?: "", str(bo, "icon"), str(bo, "link"))
                } ?: emptyList(),
                memberNick = member?.let { str(it, "nick") },
                memberRoles = member?.let { arr(it, "roles") }?.let { strings(it) } ?: emptyList(),
                memberBio = gup?.let { str(it, "bio") }?.ifBlank { null },
                memberBanner = gup?.let { str(it, "banner") } ?: member?.let { str(it, "banner") },
                memberAvatar = member?.let { str(it, "avatar") },
                memberJoinedAt = member?.let { str(it, "joined_at") },
                premiumSince = str(o, "premium_since"),
                connections = arr(o, "connected_accounts")?.let { objects(it) } ?: emptyList(),
                widgets = widgetsArr?.let { objects(it) }
                    ?.mapNotNull { parseWidget(it) } ?: emptyList(),
                createdAt = Snowflake.timeMillis(user.id),
                collectibles = (up?.let { arr(it, "collectibles") })
                    ?.let { objects(it) }
                    ?.mapNotNull { c ->
                        val sku = str(c, "sku_id") ?: return@mapNotNull null
                        // A missing type is stored as -1, so it matches neither 3 (frame) nor 1
                        // (effect). If a sku repeats, toMap keeps the later type.
                        sku to (int_(c, "type") ?: -1)
                    }?.toMap() ?: emptyMap(),
                effectSku = (gup?.let { obj(it, "profile_effect") } ?: up?.let { obj(it, "profile_effect") })
                    ?.let { str(it, "id") }
                    ?: up?.let { arr(it, "collectibles") }?.let { objects(it) }
                        ?.firstOrNull { int_(it, "type") == 1 }?.let { str(it, "sku_id") },
            )
        }

        /**
         * Returns null only when no type is found, which makes parse's mapNotNull drop that
         * widget.
         */
        private fun parseWidget(w: JsonObject): ProfileWidget? {
            // The widget envelope: { data: {...} }; type lives in data (or the envelope).
            val data = obj(w, "data") ?: w
            // The type is read from data first. When there is no "data" object, data is the
            // envelope itself, so both lookups read the same object.
            val type = str(data, "type") ?: str(w, "type") ?: return null
            // Games come from "games", else "applications", else a single "game" object wrapped as
            // a one-element array, else an empty array. For example, {data:{type:"x",game:{...}}}
            // yields exactly one WidgetGame.
            val gamesArr = arr(data, "games") ?: arr(data, "applications")
                ?: obj(data, "game")?.let { JsonArray(listOf(it)) }
                ?: JsonArray(emptyList())
            // Each field tries several key spellings in order. name and coverUrl fall back to the
            // nested "application" object, and a game with no matching keys still yields an entry
            // with null fields.
            val games = objects(gamesArr).map { go ->
                WidgetGame(
                    applicationId = str(go, "game_id") ?: str(go, "application_id") ?: str(go, "id"),
                    name = str(go, "name") ?: obj(go, "application")?.let { str(it, "name") },
                    comment = str(go, "comment"),
                    tags = arr(go, "tags")?.let { strings(it) } ?: emptyList(),
                    coverUrl = str(go, "cover_image_url") ?: str(go, "cover_url")
                        ?: obj(go, "application")?.let { str(it, "cover_image") },
                )
            }
            // The original envelope w is kept, not the unwrapped data, so callers can read keys
            // that are not modelled here.
            return ProfileWidget(type, games, w)
        }
    }
}
