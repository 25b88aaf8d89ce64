/*
 * Builds a user's presence from JSON. The first type-4 activity supplies the custom status text
 * and emoji. All other activities are parsed into the list, and `client_status` decides the mobile
 * flag.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/**
 * One user's presence. activity is the first non-custom (type 4) activity,
 * if any.
 */
data class Presence(
    val status: String,
    val customStatus: String?,
    val customEmoji: String?,
    val customEmojiId: String?,
    val activities: List<Activity>,
    /** true when active on mobile and NOT desktop. */
    val mobile: Boolean = false,
) {
    val activity: Activity? get() = activities.firstOrNull { it.type != 4 }

    companion object {
        fun parse(o: JsonObject): Presence {
            val acts = o.arr("activities")?.objects() ?: emptyList()
            // Only the first type-4 activity is read, so any later ones are ignored.
            val custom = acts.firstOrNull { it.int("type") == 4 }
            val cs = custom?.str("state")
            val ce = custom?.obj("emoji")
            // mobile present, desktop absent.
            val cs0 = o.obj("client_status")
            // For example, mobile plus web gives true, and mobile plus desktop gives false.
            val mobile = cs0?.str("mobile") != null && cs0?.str("desktop") == null
            // A missing status defaults to "offline".
            return Presence(
                status = o.str("status") ?: "offline",
                customStatus = cs,
                customEmoji = ce?.str("name"),
                customEmojiId = ce?.str("id"),
                activities = acts.filter { it.int("type") != 4 }.map(Activity.Companion::parse),
                mobile = mobile,
            )
        }
    }
}
