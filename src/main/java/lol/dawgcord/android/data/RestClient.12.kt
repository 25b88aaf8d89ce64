package lol.dawgcord.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request

class RestClient(private val http: OkHttpClient) : E2eeApi {

    /**
     * Entries that GuildEvent.parse rejects are dropped, so the list can be shorter than the
     * server's.
     */
    suspend fun guildEvents(guildId: String): List<GuildEvent> =
        list("/guilds/$guildId/scheduled-events?with_user_count=true").mapNotNull(GuildEvent::parse)

    // Single-event refresh: cheaper than re-listing the guild on an event push.
    suspend fun guildEvent(guildId: String, eventId: String): GuildEvent? =
        GuildEvent.parse(obj("GET", "/guilds/$guildId/scheduled-events/$eventId?with_user_count=true"))

    suspend fun createGuildEvent(guildId: String, body: JsonObject): GuildEvent? =
        GuildEvent.parse(obj("POST", "/guilds/$guildId/scheduled-events", body))

    suspend fun editGuildEvent(guildId: String, eventId: String, body: JsonObject): GuildEvent? =
        GuildEvent.parse(obj("PATCH", "/guilds/$guildId/scheduled-events/$eventId", body))

    suspend fun deleteGuildEvent(guildId: String, eventId: String) {
        call("DELETE", "/guilds/$guildId/scheduled-events/$eventId")
    }

    suspend fun rsvpGuildEvent(guildId: String, eventId: String, interested: Boolean) {
        // Marking interest is a PUT with response 1; withdrawing it is a DELETE.
        if (interested)
            put("/guilds/$guildId/scheduled-events/$eventId/users/@me",
                buildJsonObject { put("response", 1) })
        else
            call("DELETE", "/guilds/$guildId/scheduled-events/$eventId/users/@me")
    }

    /** Who RSVP'd to a guild event, resolved to users. Each entry holds the user under
     * "user" when that block is there, else is parsed as the user itself. */
    suspend fun guildEventUsers(guildId: String, eventId: String): List<User> =
        list("/guilds/$guildId/scheduled-events/$eventId/users?limit=100&with_member=true")
            .mapNotNull { User.parse(obj(it, "user") ?: it) }

    // ---------- admin: raw JSON under /admin ----------

    suspend fun admin(path: String) = call("GET", "/admin$path")
    suspend fun adminPatch(path: String, body: JsonObject) = call("PATCH", "/admin$path", jsonBody(body))
    /**
     * A null body is passed on as null rather than as an empty JSON body.
     */
    suspend fun adminPost(path: String, body: JsonElement?) = call("POST", "/admin$path", body?.let { jsonBody(it) })
    suspend fun adminDelete(path: String) = call("DELETE", "/admin$path")

    /** GET an absolute url and return the body bytes, capped at 100 MiB. */
    suspend fun download(url: String): ByteArray = withContext(Dispatchers.IO) {
        // Capped so an unbounded response can't be read into memory.
        val maxBytes = 100L * 1024 * 1024
        val req = Request.Builder().url(url).header("User-Agent", "DawgcordAndroid/3.0.0").build()
        // use() closes the response on every path, including the throws below.
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw ApiException(resp.code, "Download failed (${resp.code})")
            // A missing body is returned as an empty array, not treated as an error.
            val body = resp.body ?: return@use ByteArray(0)
            val lenHint = body.contentLength()
            // contentLength() is -1 when the server gives no length, so this only rejects a
            // declared oversize early; the loop below still counts every byte.
            if (lenHint > maxBytes) throw ApiException(413, "File too large")
            val out = java.io.ByteArrayOutputStream()
            body.byteStream().use { input ->
                val buf = ByteArray(65536)
                var total = 0L
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    total += n
                    // Checked before writing, so the buffer never holds more than maxBytes; a body
                    // of exactly 100 MiB (104857600 bytes) still passes.
                    if (total > maxBytes) throw ApiException(413, "File too large")
                    out.write(buf, 0, n)
                }
            }
            out.toByteArray()
        }
    }

    companion object
}
