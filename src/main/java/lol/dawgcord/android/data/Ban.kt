package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A ban entry: the banned user + the optional reason. */
data class Ban(val user: User, val reason: String?) {
    companion object {
        /**
         * Returns null when the user field fails to parse; the reason stays optional.
         */
        fun parse(o: JsonObject): Ban? = Ban(
            user = User.parse(o.obj("user")) ?: return null,
            reason = o.str("reason"),
        )
    }
}
