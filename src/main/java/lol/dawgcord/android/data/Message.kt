/*
 * Message is an immutable chat-message model that parse builds from a JSON object and that is
 * updated only by returning new copies. merge applies partial edit payloads, and withReaction
 * applies single reaction add or remove events. Both return either a modified copy or the same
 * instance when nothing changes. Derived properties compute the display name, flag bits, webhook
 * and system status, and a best-effort epoch time from the stored fields.
 */
package lol.dawgcord.android.data

import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

data class Message(
    val id: String,
    val channelId: String,
    val guildId: String?,
    val author: User,
    val nick: String?,
    val memberRoles: List<String>,
    val memberAvatar: String?,
    val content: String,
    val timestamp: String,
    val editedTimestamp: String?,
    val attachments: List<Attachment>,
    val embeds: List<Embed>,
    val reactions: List<Reaction>,
    val mentions: List<User>,
    val mentionRoles: List<String>,
    val mentionEveryone: Boolean,
    val referenced: Message?,
    val referencedMissing: Boolean,
    val nonce: String?,
    val type: Int,
    val flags: Long = 0,
    val webhookId: String? = null,
    val applicationId: String? = null,
    val interaction: Interaction? = null,
    val sounds: List<Sound> = emptyList(),
    val stickers: List<Sticker> = emptyList(),
    val pinned: Boolean = false,
    val threadName: String? = null,
    val callEnded: String? = null,
    val callParticipants: List<String>? = null,
    val envelope: JsonObject? = null,
    val state: SendState = SendState.SENT,
    val poll: Poll? = null,
    val components: JsonArray? = null,
    val forwarded: Forwarded? = null,
) {
    /**
     * True exactly when an envelope object is held. merge can clear it when a payload carries an
     * "encrypted" key whose value is not an object.
     */
    val encrypted: Boolean get() = envelope != null

    /**
     * A blank or whitespace-only nick counts as absent, so a nick of " " falls back to the
     * author's displayName.
     */
    val authorName: String
        get() = nick?.takeIf { it.isNotBlank() } ?: author.displayName

    /**
     * A message with both webhookId and applicationId set is not treated as a webhook.
     */
    val isWebhook: Boolean get() = webhookId != null && applicationId == null
    val isSystem: Boolean get() = type !in USER_TYPES
    /**
     * Each flag property tests a single bit of flags, so several can be true at once.
     */
    val silent: Boolean get() = (flags and 4096L) != 0L
    val ephemeral: Boolean get() = (flags and 64L) != 0L

    /**
     * Tries three sources in order. If parseTime rejects the timestamp string, the time embedded
     * in the id is used. If that also yields null, the current clock is used, so the value can
     * differ between reads.
     */
    val time: Long get() = parseTime(timestamp) ?: Snowflake.timeMillis(id) ?: System.currentTimeMillis()
    val instant: Instant get() = Instant.ofEpochMilli(time)

    /**
     * mentionEveryone wins outright. A null userId skips only the direct-user check, so a role
     * match in roleIds can still return true.
     */
    fun mentions(userId: String?, roleIds: Collection<String> = emptyList()): Boolean =
        mentionEveryone ||
            (userId != null && mentions.any { it.id == userId }) ||
            mentionRoles.any { it in roleIds }

    // Edit/update payloads are partial: absent means "leave unchanged", not "delete".
    fun merge(o: JsonObject): Message = copy(
        content = o.str("content") ?: content,
        editedTimestamp = o.str("edited_timestamp") ?: editedTimestamp,
        attachments = o.arr("attachments")?.objects()?.mapNotNull(Attachment::parse) ?: attachments,
        embeds = o.arr("embeds")?.objects()?.map(Embed::parse) ?: embeds,
        mentions = o.arr("mentions")?.objects()?.mapNotNull(User::parse) ?: mentions,
        mentionRoles = o.arr("mention_roles")?.strings() ?: mentionRoles,
        pinned = o.bool("pinned") ?: pinned,
        flags = if ("flags" in o) o.bits("flags") else flags,
        sounds = o.arr("soundboard_sounds")?.objects()?.mapNotNull { Sound.parse(it, null) } ?: sounds,
        reactions = o.arr("reactions")?.objects()?.mapNotNull(Reaction::parse) ?: reactions,
        poll = o.obj("poll")?.let(Poll::parse) ?: poll,
        components = if ("components" in o) o.arr("components") else components,
        callEnded = o.obj("call")?.str("ended_timestamp") ?: callEnded,
        callParticipants = o.obj("call")?.arr("participants")?.strings() ?: callParticipants,
        envelope = if ("encrypted" in o) o["encrypted"] as? JsonObject else envelope,
    )

    /**
     * Reactions are matched by emojiId, or by emojiName when the id is null, so custom and unicode
     * emoji share one lookup key.
     */
    fun withReaction(emojiId: String?, emojiName: String, add: Boolean, byMe: Boolean, animated: Boolean = false): Message {
        val key = emojiId ?: emojiName
        val list = reactions.toMutableList()
        val i = list.indexOfFirst { it.key == key }
        if (add) {
            // A new reaction starts at count 1 with me set from byMe.
            if (i < 0) list.add(Reaction(emojiId, emojiName, 1, byMe, animated))
            else {
                val r = list[i]
                // Adding by me to a reaction already marked me is ignored, so a repeated event
                // cannot count twice.
                if (byMe && r.me) return this // duplicate gateway event
                list[i] = r.copy(count = r.count + 1, me = r.me || byMe)
            }
        } else {
            // Removing an unknown reaction leaves the message unchanged.
            if (i < 0) return this
            val r = list[i]
            // Removing by me when me is false is ignored, which prevents a double decrement.
            if (byMe && !r.me) return this
            val n = r.count - 1
            // For example, count 2 with me true, removed by me, gives count 1 with me false.
            // Removed by someone else, me stays true. Count 1 drops the entry entirely.
            if (n <= 0) list.removeAt(i) else list[i] = r.copy(count = n, me = if (byMe) false else r.me)
        }
        // Every early return above hands back this unchanged; only this path builds a new copy.
        return copy(reactions = list)
    }

    companion object {
        // Message types authored by users rather than generated by the system.
        val USER_TYPES = setOf(0, 19, 20, 23)

        /**
         * Returns null when the id or a parseable author is missing. Other absent fields default
         * to null, empty, false or 0.
         */
        fun parse(o: JsonObject, depth: Int = 0): Message? {
            val id = o.str("id") ?: return null
            val author = User.parse(o.obj("author")) ?: return null
            // Only the top-level call parses referenced_message, so a reference is never expanded
            // beyond one level.
            val ref = if (depth == 0) o.obj("referenced_message")?.let { parse(it, depth + 1) } else null
            // interaction_metadata is preferred over interaction when both exist. A missing name
            // becomes an empty string.
            val app = (o.obj("interaction_metadata") ?: o.obj("interaction"))?.let {
                Interaction(it.str("name").orEmpty(), User.parse(it.obj("user")))
            }
            // Components are stored only when the array is non-empty, and only the first message
            // snapshot becomes forwarded.
            return Message(
                id = id,
                channelId = o.str("channel_id").orEmpty(),
                guildId = o.str("guild_id"),
                author = author,
                nick = o.obj("member")?.str("nick"),
                memberRoles = o.obj("member")?.arr("roles")?.strings().orEmpty(),
                memberAvatar = o.obj("member")?.str("avatar"),
                content = o.str("content").orEmpty(),
                timestamp = o.str("timestamp").orEmpty(),
                editedTimestamp = o.str("edited_timestamp"),
                attachments = o.arr("attachments")?.objects()?.mapNotNull(Attachment::parse).orEmpty(),
                embeds = o.arr("embeds")?.objects()?.map(Embed::parse).orEmpty(),
                reactions = o.arr("reactions")?.objects()?.mapNotNull(Reaction::parse).orEmpty(),
                mentions = o.arr("mentions")?.objects()?.mapNotNull(User::parse).orEmpty(),
                mentionRoles = o.arr("mention_roles")?.strings().orEmpty(),
                mentionEveryone = o.bool("mention_everyone") ?: false,
                referenced = ref,
                // A type 19 message with a reference whose original was not included.
                referencedMissing = depth == 0 && ref == null && o.obj("message_reference") != null &&
                    (o.int("type") ?: 0) == 19,
                nonce = o.str("nonce"),
                type = o.int("type") ?: 0,
                flags = o.bits("flags"),
                webhookId = o.str("webhook_id"),
                applicationId = o.str("application_id"),
                interaction = app,
                sounds = o.arr("soundboard_sounds")?.objects()?.mapNotNull { Sound.parse(it, null) }.orEmpty(),
                stickers = o.arr("sticker_items")?.objects()?.mapNotNull { s ->
                    s.str("id")?.let { Sticker(it, s.str("name").orEmpty(), s.int("format_type") ?: 1) }
                }.orEmpty(),
                pinned = o.bool("pinned") ?: false,
                threadName = o.obj("thread")?.str("name"),
                callEnded = o.obj("call")?.str("ended_timestamp"),
                callParticipants = o.obj("call")?.arr("participants")?.strings(),
                envelope = o["encrypted"] as? JsonObject,
                poll = o.obj("poll")?.let(Poll::parse),
                components = o.arr("components")?.takeIf { it.isNotEmpty() },
                forwarded = o.arr("message_snapshots")?.objects()
                    ?.firstOrNull()?.obj("message")?.let(Forwarded::parse),
            )
        }
    }
}
