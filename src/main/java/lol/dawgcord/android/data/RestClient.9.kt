package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// REST calls of RestClient for emojis, guild profiles, roles, channels, permission overwrites
// and webhooks.
// Members used here but declared elsewhere in the class:
//   private suspend fun call(method: String, path: String, body: RequestBody? = null, flag: Boolean = ..., headers: Map<String, String>? = null)
//   private fun jsonBody(o: JsonElement): RequestBody
//   suspend fun put(path: String, body: JsonElement): JsonElement
//   private suspend fun obj(method: String, path: String, element: JsonElement? = null, flag: Boolean = ...): JsonObject
//   private suspend fun list(path: String): List<JsonObject>
class RestClient : E2eeApi {

    companion object

    // ── Emojis ───────────────────────────────────────────────────────────────

    suspend fun createEmoji(guildId: String, name: String, imageDataUri: String): JsonObject =
        obj(
            "POST", "/guilds/$guildId/emojis",
            buildJsonObject { put("name", name); put("image", imageDataUri) },
        )

    suspend fun deleteEmoji(guildId: String, emojiId: String) {
        call("DELETE", "/guilds/$guildId/emojis/$emojiId")
    }

    // ── Guild profiles ───────────────────────────────────────────────────────

    /** Falls back to an empty object when the request fails. */
    suspend fun guildProfile(guildId: String): JsonObject =
        runCatching { obj("GET", "/guilds/$guildId/profile") }.getOrDefault(JsonObject(emptyMap()))

    suspend fun updateGuildProfile(guildId: String, body: JsonObject): JsonObject =
        obj("PATCH", "/guilds/$guildId/profile", body)

    /** A null [guildId] targets the `@me` settings. */
    suspend fun guildNotificationSettings(guildId: String?, body: JsonObject): JsonObject =
        obj("PATCH", "/users/@me/guilds/${guildId ?: "@me"}/settings", body)

    // ── Roles ────────────────────────────────────────────────────────────────

    suspend fun roles(guildId: String): List<Role> =
        list("/guilds/$guildId/roles").mapNotNull { Role.parse(it) }

    /** Counts that are missing or not numeric become 0; a failed request yields an empty map. */
    suspend fun roleMemberCounts(guildId: String): Map<String, Int> =
        runCatching {
            // Any value that is not a numeric primitive counts as 0. For example, "12" becomes 12,
            // while "1.5", null or a nested object become 0.
            obj("GET", "/guilds/$guildId/roles/member-counts")
                .mapValues { (it.value as? JsonPrimitive)?.content?.toIntOrNull() ?: 0 }
        }.getOrDefault(emptyMap())

    /**
     * The role is still created on the server even when Role.parse returns null for the reply.
     */
    suspend fun createRole(guildId: String, body: JsonObject): Role? =
        Role.parse(obj("POST", "/guilds/$guildId/roles", body))

    suspend fun updateRole(guildId: String, roleId: String, body: JsonObject): Role? =
        Role.parse(obj("PATCH", "/guilds/$guildId/roles/$roleId", body))

    suspend fun deleteRole(guildId: String, roleId: String) {
        call("DELETE", "/guilds/$guildId/roles/$roleId")
    }

    suspend fun reorderRoles(guildId: String, positions: List<Pair<String, Int>>) {
        call(
            "PATCH", "/guilds/$guildId/roles",
            body = jsonBody(buildJsonArray {
                // Each pair becomes one entry in the single PATCH body. For example, ("r1", 2) is
                // sent as {"id":"r1","position":2}.
                positions.forEach { (id, position) -> addJsonObject { put("id", id); put("position", position) } }
            }),
        )
    }

    // ── Channels ─────────────────────────────────────────────────────────────

    suspend fun createChannel(guildId: String, body: JsonObject): Channel? =
        Channel.parse(obj("POST", "/guilds/$guildId/channels", body), guildId)

    /**
     * The channel path carries no guild id, so parse is given null here.
     */
    suspend fun updateChannel(channelId: String, body: JsonObject): Channel? =
        Channel.parse(obj("PATCH", "/channels/$channelId", body), null)

    suspend fun deleteChannel(channelId: String) {
        call("DELETE", "/channels/$channelId")
    }

    /** (id, position, parentId) for each channel, sent together in one PATCH. */
    suspend fun reorderChannels(guildId: String, positions: List<Triple<String, Int, String?>>) {
        // With an empty list, an empty array is still sent.
        call(
            "PATCH", "/guilds/$guildId/channels",
            body = jsonBody(buildJsonArray {
                // A null parentId is written as an explicit JSON null, not left out of the entry.
                // Entries keep the order of positions, and duplicate ids are sent as given.
                positions.forEach { (id, position, parentId) ->
                    addJsonObject { put("id", id); put("position", position); put("parent_id", parentId) }
                }
            }),
        )
    }

    // ── Permission overwrites ────────────────────────────────────────────────

    suspend fun setOverwrite(channelId: String, id: String, type: Int, allow: Long, deny: Long) {
        // Allow and deny are sent as decimal strings, so 64-bit bit sets are not rounded by JSON
        // readers that parse numbers as doubles.
        put(
            "/channels/$channelId/permissions/$id",
            buildJsonObject { put("type", type); put("allow", allow.toString()); put("deny", deny.toString()) },
        )
    }

    suspend fun deleteOverwrite(channelId: String, id: String) {
        call("DELETE", "/channels/$channelId/permissions/$id")
    }

    // ── Webhooks ─────────────────────────────────────────────────────────────

    suspend fun channelWebhooks(channelId: String): List<JsonObject> =
        list("/channels/$channelId/webhooks")

    suspend fun guildWebhooks(guildId: String): List<JsonObject> =
        list("/guilds/$guildId/webhooks")

    suspend fun createWebhook(channelId: String, name: String): JsonObject =
        obj("POST", "/channels/$channelId/webhooks", buildJsonObject { put("name", name) })

}
