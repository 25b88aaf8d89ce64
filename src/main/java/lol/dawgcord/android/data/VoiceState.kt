/*
 * Turns a voice-state JSON object into an immutable record, with derived flags that merge a user's
 * own mute or deafen with the server-imposed one.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** A user's presence in a voice channel. */
data class VoiceState(
    val userId: String,
    val channelId: String,
    val guildId: String?,
    val sessionId: String?,
    val selfMute: Boolean,
    val selfDeaf: Boolean,
    val mute: Boolean,
    val deaf: Boolean,
    val selfVideo: Boolean,
    val selfStream: Boolean,
    val suppress: Boolean,
) {
    /**
     * True if either flag is set: selfMute=false, mute=true yields true.
     */
    val muted get() = selfMute || mute
    val deafened get() = selfDeaf || deaf

    companion object {
        /**
         * Returns null if user_id or channel_id is missing; guild_id from the object overrides the
         * guildId argument, and absent boolean flags default to false.
         */
        fun parse(o: JsonObject, guildId: String?): VoiceState? {
            val userId = o.str("user_id") ?: return null
            val channelId = o.str("channel_id") ?: return null
            return VoiceState(
                userId = userId,
                channelId = channelId,
                guildId = o.str("guild_id") ?: guildId,
                sessionId = o.str("session_id"),
                selfMute = o.bool("self_mute") ?: false,
                selfDeaf = o.bool("self_deaf") ?: false,
                mute = o.bool("mute") ?: false,
                deaf = o.bool("deaf") ?: false,
                selfVideo = o.bool("self_video") ?: false,
                selfStream = o.bool("self_stream") ?: false,
                suppress = o.bool("suppress") ?: false,
            )
        }
    }
}
