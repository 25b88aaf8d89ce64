/*
 * Turns a JSON tag object into a ForumTag, requiring only an id.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A forum channel's allowed tag. */
data class ForumTag(val id: String, val name: String, val emojiName: String?, val emojiId: String?, val moderated: Boolean) {
    companion object {
        fun parse(o: JsonObject): ForumTag? {
            val id = o.str("id") ?: return null
            // A missing name becomes empty text and a missing moderated flag becomes false, while
            // the emoji fields stay null.
            return ForumTag(id, o.str("name") ?: "", o.str("emoji_name"), o.str("emoji_id"), o.bool("moderated") ?: false)
        }
    }
}
