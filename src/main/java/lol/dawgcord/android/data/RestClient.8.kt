package lol.dawgcord.android.data

import java.net.URLEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class RestClient : E2eeApi {

    companion object

    /** PATCH a guild member with an optional audit-log reason. */
    suspend fun editMember(guildId: String, userId: String, body: JsonObject, reason: String?): JsonObject =
        call("PATCH", "/guilds/$guildId/members/$userId", jsonBody(body),
            headers = reason?.let { mapOf("X-Audit-Log-Reason" to URLEncoder.encode(it, "UTF-8")) } ?: emptyMap())
            /**
             * Any response that is not a JSON object becomes an empty object instead of failing
             * the call.
             */
            as? JsonObject ?: JsonObject(emptyMap())

    /** Add (PUT) a role to a member. */
    suspend fun addMemberRole(guildId: String, userId: String, roleId: String) {
        put("/guilds/$guildId/members/$userId/roles/$roleId", null)
    }

    /** Remove a role from a member. */
    suspend fun removeMemberRole(guildId: String, userId: String, roleId: String) {
        call("DELETE", "/guilds/$guildId/members/$userId/roles/$roleId")
    }

    suspend fun kick(guildId: String, userId: String, reason: String?) {
        delete("/guilds/$guildId/members/$userId", reason)
    }

    /** Ban a member, sending [deleteSeconds] as delete_message_seconds; a blank reason sends no audit-log header. */
    suspend fun ban(guildId: String, userId: String, deleteSeconds: Int, reason: String?) {
        val body = jsonBody(buildJsonObject { put("delete_message_seconds", deleteSeconds) })
        // A null or blank reason sends no header. Otherwise the reason is URL-encoded so non-ASCII
        // text can travel in an HTTP header value.
        val headers = if (reason.isNullOrBlank()) emptyMap()
            else mapOf("X-Audit-Log-Reason" to URLEncoder.encode(reason, "UTF-8"))
        call("PUT", "/guilds/$guildId/bans/$userId", body, headers = headers)
    }

    suspend fun unban(guildId: String, userId: String) { call("DELETE", "/guilds/$guildId/bans/$userId") }

    suspend fun bans(guildId: String): List<Ban> =
        list("/guilds/$guildId/bans?limit=1000").mapNotNull { Ban.parse(it) }

    /** Leave a guild — DELETE the current user's guild entry. */
    suspend fun leaveGuild(guildId: String) {
        call("DELETE", "/users/@me/guilds/$guildId", jsonBody(buildJsonObject { put("lurking", false) }))
    }

    /** All invites for a guild. */
    suspend fun guildInvites(guildId: String): List<Invite> =
        list("/guilds/$guildId/invites").mapNotNull { Invite.parse(it) }

    suspend fun deleteInvite(code: String) { call("DELETE", "/invites/$code") }

    /** Ignore a user. */
    suspend fun ignoreUser(userId: String) { call("PUT", "/users/@me/relationships/$userId/ignore") }
    /** Undo [ignoreUser]. */
    suspend fun unignoreUser(userId: String) { call("DELETE", "/users/@me/relationships/$userId/ignore") }

    /**
     * Any failure, from the request or from parsing, yields null, so a bad code and a network
     * error look the same.
     */
    suspend fun invite(code: String): Invite? =
        runCatching { Invite.parse(obj("GET", "/invites/$code?with_counts=true")) }.getOrNull()

    /** Accept an invite. */
    suspend fun joinInvite(code: String): JsonObject = obj("POST", "/invites/$code", JsonObject(emptyMap()))

    /** Create an invite on [channelId]. Returns the invite code, or null. */
    suspend fun createInvite(channelId: String, maxAge: Int = 604800, maxUses: Int = 0): String? {
        val body = buildJsonObject {
            put("max_age", maxAge); put("max_uses", maxUses); put("temporary", false)
        }
        // Returns null when the response has no "code" field.
        return obj("POST", "/channels/$channelId/invites", body).str("code")
    }

    /** Guild audit-log entries, optionally filtered by user and action type. */
    suspend fun auditLog(guildId: String, limit: Int = 50, userId: String? = null,
                         actionType: Int? = null): JsonObject? {
        // Absent filters add nothing, e.g. auditLog("1", userId = "2") requests
        // "/guilds/1/audit-logs?limit=50&user_id=2".
        val user = if (userId == null) "" else "&user_id=$userId"
        val action = if (actionType == null) "" else "&action_type=$actionType"
        return obj("GET", "/guilds/$guildId/audit-logs?limit=$limit$user$action")
    }

    // ---- Soundboard ------------------------------------------------------------
    /** The guild's own sounds. */
    suspend fun guildSounds(guildId: String): List<Sound> {
        // A response without an "items" array gives an empty list. Sounds that Sound.parse rejects
        // are dropped.
        val items = obj("GET", "/guilds/$guildId/soundboard-sounds").arr("items")?.objects() ?: return emptyList()
        return items.mapNotNull { Sound.parse(it, guildId) }
    }

    /** The built-in default sounds (guild 0). */
    suspend fun defaultSounds(): List<Sound> =
        list("/soundboard-default-sounds").mapNotNull { Sound.parse(it, "0") }

    /** Fire a sound into a voice channel. Non-default sounds carry their source guild;
     *  default sounds (guild 0) omit it. */
    suspend fun sendSoundboard(channelId: String, sound: Sound) {
        val body = buildJsonObject {
            put("sound_id", sound.id)
            // "0" is the guild id that defaultSounds assigns, so built-in sounds carry no source
            // guild.
            if (sound.guildId != "0") put("source_guild_id", sound.guildId)
        }
        post("/channels/$channelId/send-soundboard-sound", body)
    }
}
