/*
 * Models a channel of any kind as one immutable value, built from a JSON object by the companion's
 * parse. Parse fills absent fields with defaults and resolves DM recipients either from embedded
 * user objects or from a supplied id-to-user map. The boolean getters classify the channel by its
 * numeric type code, and title builds a display name from those checks.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A guild channel, thread, forum or (group) DM. */
data class Channel(
    val id: String,
    val type: Int,
    val guildId: String?,
    val name: String?,
    val position: Int,
    val parentId: String?,
    val topic: String?,
    val recipients: List<User>,
    val lastMessageId: String?,
    // ── Extended fields (optional; sensible defaults) ──
    val icon: String? = null,                  // group DM
    val nsfw: Boolean = false,
    val overwrites: List<Overwrite> = emptyList(),
    val rateLimit: Int = 0,                    // slowmode seconds
    val bitrate: Int? = null,                  // voice
    val userLimit: Int? = null,                // voice
    val ownerId: String? = null,
    val flags: Long = 0L,
    val videoQuality: Int? = null,             // voice
    val lastPin: String? = null,
    val messageCount: Int? = null,
    // ── Thread fields ──
    val archived: Boolean = false,
    val archiveTimestamp: String? = null,
    // ── Forum fields ──
    val availableTags: List<ForumTag> = emptyList(),
    val appliedTags: List<String> = emptyList(),
    val locked: Boolean = false,
) {
    val isCategory get() = type == CATEGORY
    val isVoice get() = type == VOICE || type == STAGE
    val isDm get() = type == DM || type == GROUP_DM
    /**
     * Threads are type codes 10, 11 and 12, which have no named constants here; these codes also
     * count as messageable.
     */
    val isThread get() = type == 10 || type == 11 || type == 12
    /**
     * True for FORUM (15) and for code 16, which also has no named constant.
     */
    val isForum get() = type == FORUM || type == 16
    /** Every type treated as a messageable channel. */
    val isMessageable get() = type in MESSAGEABLE
    /** Text channels, announcement channels and threads. */
    val isTextLike get() = type == TEXT || type == NEWS || isThread
    /**
     * For a DM, a non-blank name wins; otherwise recipients' display names are joined, so two
     * recipients "A" and "B" give "A, B", and no recipients give "Empty group". Other channels
     * return name as is, even if blank, or "unknown" when null.
     */
    val title: String
        get() = if (isDm) {
            name?.takeIf { it.isNotBlank() }
                ?: recipients.joinToString(", ") { it.displayName }.ifBlank { "Empty group" }
        } else name ?: "unknown"

    companion object {
        const val TEXT = 0
        const val DM = 1
        const val VOICE = 2
        const val GROUP_DM = 3
        const val NEWS = 5
        const val CATEGORY = 4
        const val STAGE = 13
        const val FORUM = 15

        // Channel types that can be messaged, in one place.
        private val MESSAGEABLE = setOf(0, 1, 2, 3, 5, 10, 11, 12, 13)

        /**
         * Returns null only when "id" is missing; every other field falls back to a default, with
         * type defaulting to TEXT. A "guild_id" in the JSON overrides the guildId argument.
         */
        fun parse(o: JsonObject, guildId: String?, users: Map<String, User> = emptyMap()): Channel? {
            val id = o.str("id") ?: return null
            // DM/GDM include full `recipients` users; if absent, resolve the
            // `recipient_ids` snowflakes against the given users.
            val recs = o.arr("recipients")?.objects()
            // A present "recipients" array is used even when empty, and "recipient_ids" is then
            // ignored; users that fail to parse are dropped. In the fallback, ids absent from
            // users are dropped silently.
            val recipients = if (recs != null)
                recs.mapNotNull { User.parse(it) }
            else
                o.arr("recipient_ids")?.strings()?.mapNotNull { users[it] }.orEmpty()
            // The archived, archive timestamp and locked fields all read "thread_metadata";
            // without it, archived and locked are false and the timestamp is null.
            return Channel(
                id = id,
                type = o.int("type") ?: TEXT,
                guildId = o.str("guild_id") ?: guildId,
                name = o.str("name"),
                position = o.int("position") ?: 0,
                parentId = o.str("parent_id"),
                topic = o.str("topic"),
                recipients = recipients,
                lastMessageId = o.str("last_message_id"),
                icon = o.str("icon"),
                nsfw = o.bool("nsfw") ?: false,
                overwrites = o.arr("permission_overwrites")?.objects()
                    ?.mapNotNull { Overwrite.parse(it) }.orEmpty(),
                rateLimit = o.int("rate_limit_per_user") ?: 0,
                bitrate = o.int("bitrate"),
                userLimit = o.int("user_limit"),
                ownerId = o.str("owner_id"),
                flags = o.bits("flags"),
                videoQuality = o.int("video_quality_mode"),
                lastPin = o.str("last_pin_timestamp"),
                messageCount = o.int("message_count"),
                archived = o.obj("thread_metadata")?.bool("archived") ?: false,
                archiveTimestamp = o.obj("thread_metadata")?.str("archive_timestamp"),
                availableTags = o.arr("available_tags")?.objects()
                    ?.mapNotNull { ForumTag.parse(it) }.orEmpty(),
                appliedTags = o.arr("applied_tags")?.strings().orEmpty(),
                locked = o.obj("thread_metadata")?.bool("locked") ?: false,
            )
        }
    }
}
