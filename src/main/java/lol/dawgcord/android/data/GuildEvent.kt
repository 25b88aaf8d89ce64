/*
 * Models a scheduled guild event built from a JSON object, where parse returns null without an
 * "id" and otherwise falls back to defaults: empty guild id and name, entity type 3, status 1 and
 * zero users. The getters derive lifecycle flags from status and start and end values from the
 * time strings through parseTime, and the recurrence rule becomes a short label.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

data class GuildEvent(
    val id: String,
    val guildId: String,
    val name: String,
    val description: String?,
    val channelId: String?,
    /** The location from the event's entity metadata. */
    val location: String?,
    val creatorId: String?,
    val image: String?,
    val entityType: Int,
    val status: Int,
    val startTime: String?,
    val endTime: String?,
    val userCount: Int,
    val meInterested: Boolean,
    val recurrence: String?,
) {
    val start: Long? get() = parseTime(startTime)
    val end: Long? get() = parseTime(endTime)
    /**
     * Status 4 means cancelled, 3 finished and 2 active, so the default status of 1 sets none of
     * these flags.
     */
    val cancelled: Boolean get() = status == 4
    val finished: Boolean get() = status == 3
    val active: Boolean get() = status == 2

    companion object {
        fun parse(o: JsonObject): GuildEvent? {
            val id = str(o, "id") ?: return null
            val meta = obj(o, "entity_metadata")
            // meInterested holds when user_rsvp is either boolean true or an object.
            return GuildEvent(
                id = id,
                guildId = str(o, "guild_id") ?: "",
                name = str(o, "name") ?: "",
                description = str(o, "description"),
                channelId = str(o, "channel_id"),
                location = meta?.let { str(it, "location") },
                creatorId = str(o, "creator_id"),
                image = str(o, "image"),
                entityType = int(o, "entity_type") ?: 3,
                status = int(o, "status") ?: 1,
                startTime = str(o, "scheduled_start_time"),
                endTime = str(o, "scheduled_end_time"),
                userCount = int(o, "user_count") ?: 0,
                meInterested = bool(o, "user_rsvp") == true || obj(o, "user_rsvp") != null,
                recurrence = obj(o, "recurrence_rule")?.let { rule ->
                    val freq = int(rule, "frequency")
                    val interval = int(rule, "interval") ?: 1
                    // Frequency 2 with interval 2 gives "biweekly", while frequency 3 with
                    // interval 2 falls to "custom"; frequencies 1 and 0 ignore the interval.
                    when {
                        freq == 3 && interval == 1 -> "daily"
                        freq == 2 && interval == 1 -> "weekly"
                        freq == 2 && interval == 2 -> "biweekly"
                        freq == 1 -> "monthly"
                        freq == 0 -> "yearly"
                        else -> "custom"
                    }
                },
            )
        }
    }
}
