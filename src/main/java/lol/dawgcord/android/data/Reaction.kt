package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** An emoji reaction tally on a message. */
data class Reaction(
    val emojiId: String?,
    val emojiName: String,
    val count: Int,
    val me: Boolean,
    val animated: Boolean = false,
) {
    /** Identifies the emoji: the custom emoji id, else its name. */
    val key: String get() = emojiId ?: emojiName

    companion object {
        /**
         * Returns null when there is no emoji object; a missing name becomes "?", a missing count
         * 1, and missing flags false.
         */
        fun parse(o: JsonObject): Reaction? {
            val emoji = o.obj("emoji") ?: return null
            return Reaction(
                emojiId = emoji.str("id"),
                emojiName = emoji.str("name") ?: "?",
                count = o.int("count") ?: 1,
                me = o.bool("me") ?: false,
                animated = emoji.bool("animated") ?: false,
            )
        }
    }
}
