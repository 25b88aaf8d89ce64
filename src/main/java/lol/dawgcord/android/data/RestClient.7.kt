package lol.dawgcord.android.data

import java.net.URLEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class RestClient : E2eeApi {

    /** Currently active threads in a channel. */
    suspend fun activeThreads(channelId: String): List<Channel> {
        val r = obj("GET", "/channels/$channelId/threads/active")
        // A reply without a "threads" array gives an empty list, and entries that Channel.parse
        // rejects are dropped. Threads are parsed with no guild id.
        return arr(r, "threads")?.let { objects(it) }?.mapNotNull { Channel.parse(it, null) } ?: emptyList()
    }

    /** Publicly archived threads in a channel. */
    suspend fun archivedThreads(channelId: String): List<Channel> {
        val r = obj("GET", "/channels/$channelId/threads/archived/public")
        return arr(r, "threads")?.let { objects(it) }?.mapNotNull { Channel.parse(it, null) } ?: emptyList()
    }

    suspend fun joinThread(threadId: String) { call("PUT", "/channels/$threadId/thread-members/@me") }
    suspend fun leaveThread(threadId: String) { call("DELETE", "/channels/$threadId/thread-members/@me") }

    /** Archives or unarchives a thread. */
    suspend fun archiveThread(threadId: String, archived: Boolean) {
        call("PATCH", "/channels/$threadId", jsonBody(buildJsonObject { put("archived", archived) }))
    }

    /** A single channel (or thread) by id. */
    suspend fun channelById(id: String): Channel? =
        Channel.parse(obj("GET", "/channels/$id"), null)

    /**
     * Searches the user's DMs. The query goes under the "r" tab of the tabs envelope,
     * optionally scoped to the given channel ids.
     */
    suspend fun searchDms(query: JsonObject, channelIds: List<String> = emptyList()): JsonObject {
        val body = buildJsonObject {
            putJsonObject("tabs") { put("r", query) }
            // With no channel ids the "channel_ids" key is left out entirely rather than sent as
            // an empty array.
            if (channelIds.isNotEmpty()) putJsonArray("channel_ids") { channelIds.forEach { add(it) } }
        }
        val r = obj("POST", "/users/@me/messages/search/tabs", body)
        // A reply without a "tabs" object, or without an "r" entry in it, gives an empty object
        // rather than null or an error, so callers never get null.
        return obj(r, "tabs")?.let { obj(it, "r") } ?: JsonObject(emptyMap())
    }

    /** DM conversations. */
    suspend fun dmChannels(): List<Channel> =
        list("/users/@me/channels").mapNotNull { Channel.parse(it, null) }

    /**
     * Only guild channels pass the guild id to Channel.parse. DM and thread lookups pass null.
     */
    suspend fun guildChannels(guildId: String): List<Channel> =
        list("/guilds/$guildId/channels").mapNotNull { Channel.parse(it, guildId) }

    /** One page of a guild's members. */
    suspend fun guildMembers(guildId: String, limit: Int = 1000, after: String? = null): List<Member> =
        list("/guilds/$guildId/members?limit=$limit${if (after != null) "&after=$after" else ""}")
            .mapNotNull { Member.parse(it) }

    /** Server-side member search by name query. */
    suspend fun searchMembers(guildId: String, query: String, limit: Int = 50): List<Member> =
        list("/guilds/$guildId/members/search?limit=$limit&query=" + URLEncoder.encode(query, "UTF-8"))
            .mapNotNull { Member.parse(it) }

    /** A single member by id; null if the request or parsing fails. */
    suspend fun member(guildId: String, userId: String): Member? = runCatching {
        Member.parse(obj("GET", "/guilds/$guildId/members/$userId"))
    }.getOrNull()

    companion object

}
