/*
 * Turns one relationship JSON object into a Relationship, keeping the nested user when it parses
 * and giving missing fields defaults.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A relationship to/from another user. */
data class Relationship(
    val userId: String,
    val type: Int,
    val user: User?,
    val nickname: String?,
    val since: String? = null,
    val ignored: Boolean = false,
) {
    companion object {
        fun parse(o: JsonObject): Relationship? {
            val user = User.parse(o.obj("user"))
            // The top-level id wins; without it the parsed user's id is used, and with neither,
            // parse returns null.
            val id = o.str("id") ?: user?.id ?: return null
            return Relationship(
                userId = id,
                type = o.int("type") ?: 0,
                user = user,
                nickname = o.str("nickname"),
                since = o.str("since"),
                ignored = o.bool("user_ignored") ?: false,
            )
        }
    }
}
