/*
 * Turns a notification-settings JSON object into an immutable NotifySettings value, using fixed
 * defaults for any absent field. The companion parse reads the guild-wide flags directly. It then
 * walks channel_overrides into two maps keyed by channel_id, one holding mute state and one
 * holding notification level.
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.data.str

data class NotifySettings(
    val guildId: String?,
    val muted: Boolean,
    val level: Int,
    val suppressEveryone: Boolean,
    val suppressRoles: Boolean,
    val mobilePush: Boolean,
    val hideMuted: Boolean,
    val muteEvents: Boolean,
    val channelMuted: Map<String, Boolean>,
    val channelLevel: Map<String, Int>,
) {
    companion object {
        fun parse(o: JsonObject): NotifySettings {
            val overrides = o.arr("channel_overrides")?.objects() ?: emptyList()
            // A mute without an end time lasts indefinitely; otherwise it holds until the end time passes.
            fun isMuted(j: JsonObject): Boolean {
                if (j.bool("muted") != true) return false
                val end = j.obj("mute_config")?.str("end_time") ?: return true
                // An end time that parseTime cannot read counts as never ending. Mute state is
                // judged against the clock at parse time, so a stored instance does not expire by
                // itself.
                return (parseTime(end) ?: Long.MAX_VALUE) > System.currentTimeMillis()
            }
            return NotifySettings(
                guildId = o.str("guild_id"),
                muted = isMuted(o),
                level = o.int("message_notifications") ?: 3,
                suppressEveryone = o.bool("suppress_everyone") ?: false,
                suppressRoles = o.bool("suppress_roles") ?: false,
                mobilePush = o.bool("mobile_push") ?: true,
                hideMuted = o.bool("hide_muted_channels") ?: false,
                muteEvents = o.bool("mute_scheduled_events") ?: false,
                channelMuted = overrides.mapNotNull { ov ->
                    ov.str("channel_id")?.let { it to isMuted(ov) }
                }.toMap(),
                channelLevel = overrides.mapNotNull { ov ->
                    val ch = ov.str("channel_id") ?: return@mapNotNull null
                    // An override without its own level is left out of channelLevel, even though
                    // it still appears in channelMuted.
                    val lvl = ov.int("message_notifications") ?: return@mapNotNull null
                    ch to lvl
                }.toMap(),
            )
        }
    }
}
