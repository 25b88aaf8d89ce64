package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * A channel permission overwrite: the grants and denials one role (type 0) or
 * one member (type 1) gets inside one channel.
 */
data class Overwrite(val id: String, val type: Int, val allow: Long, val deny: Long) {
    /**
     * Only 0 is a role; a numeric type such as 2 is kept and is not a role.
     */
    val isRole get() = type == 0

    companion object {
        /** `type` may be a number or the string "member"; anything else is a role. */
        fun parse(o: JsonObject): Overwrite? {
            // Without an id, the whole overwrite is rejected.
            val id = str(o, "id") ?: return null
            val t = (o["type"] as? JsonPrimitive)
            // For example, 1 or "member" gives 1, while "role" or a missing type gives 0.
            val type = t?.intOrNull ?: if (t?.content == "member") 1 else 0
            return Overwrite(id, type, bits(o, "allow"), bits(o, "deny"))
        }
    }
}
