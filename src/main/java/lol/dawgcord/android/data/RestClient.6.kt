package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.add
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Trims the configured URL's trailing slash so the suffix never yields "//".
 */
private val defaultBase: String get() = BuildConfig.SUPABASE_URL.trimEnd('/') + "/functions/v1"

private val JSON = "application/json; charset=utf-8".toMediaType()

/**
 * Data-plane client for the Supabase edge functions (`<base>/functions/v1`).
 * Authentication is the user's Supabase JWT — get it from
 * `SupabaseClient.session()` after signing in.
 */
class RestClient(
    private val baseUrl: () -> String = { defaultBase },
    private val http: OkHttpClient = OkHttpClient(),
    private val tokenSource: () -> String? = { AppContainer.identityDeviceId()?.let { SupabaseClient.session()?.accessToken } },
) : E2eeApi {

    private fun buildRequest(
        method: String,
        path: String,
        body: RequestBody?,
        auth: Boolean,
        extra: Map<String, String>?,
    ): Request {
        val builder = Request.Builder().url("${baseUrl().trimEnd('/')}$path")
        if (auth) {
            val token = tokenSource()
                ?: throw ApiException(0, "no session", "sign in before using the data-plane API")
            builder.header("Authorization", "Bearer $token")
        }
        // Set on every request, including GET and DELETE that carry no body.
        builder.header("Content-Type", "application/json")
        // Applied last; header() replaces earlier values, so these can override Content-Type or
        // Authorization.
        extra?.forEach { (k, v) -> builder.header(k, v) }
        // OkHttp rejects POST, PUT and PATCH without a body and GET with one, so body-less writes
        // send "{}" while other methods send none.
        val resolvedBody = body ?: if (method == "POST" || method == "PUT" || method == "PATCH") {
            "{}".toRequestBody(JSON)
        } else {
            null
        }
        return builder.method(method, resolvedBody).build()
    }

    private fun jsonBody(obj: JsonElement): RequestBody = jsonString(obj).toRequestBody(JSON)

    // ── Relationships ────────────────────────────────────────────────
    suspend fun relationships() = list("/users/@me/relationships").mapNotNull(Relationship::parse)

    suspend fun sendFriendRequest(username: String) {
        val body = buildJsonObject {
            // Strips surrounding whitespace, then one leading "@": " @alice " becomes "alice", but
            // "@@alice" becomes "@alice".
            put("username", username.trim().removePrefix("@"))
            // Sent as an explicit JSON null rather than left out.
            put("discriminator", JsonNull)
        }
        call("POST", "/users/@me/relationships", jsonBody(body))
    }

    suspend fun addFriend(userId: String) {
        call("PUT", "/users/@me/relationships/$userId", jsonBody(buildJsonObject {}))
    }

    suspend fun block(userId: String) {
        call(
            "PUT",
            "/users/@me/relationships/$userId",
            jsonBody(buildJsonObject { put("type", 2) }),
        )
    }

    suspend fun removeRelationship(userId: String) {
        call("DELETE", "/users/@me/relationships/$userId")
    }

    suspend fun setFriendNickname(userId: String, nickname: String?) {
        patch(
            "/users/@me/relationships/$userId",
            buildJsonObject { put("nickname", nickname ?: "") },
        )
    }

    // ── DMs ──────────────────────────────────────────────────────────
    suspend fun openDm(userIds: List<String>) = Channel.parse(
        obj(
            "POST",
            "/users/@me/channels",
            buildJsonObject {
                putJsonArray("recipients") { userIds.forEach { add(it) } }
            },
        ),
        null,
    )

    suspend fun addGroupRecipient(channelId: String, userId: String) {
        put("/channels/$channelId/recipients/$userId", null)
    }

    suspend fun removeGroupRecipient(channelId: String, userId: String) {
        call("DELETE", "/channels/$channelId/recipients/$userId")
    }

    suspend fun closeDm(channelId: String) {
        call("DELETE", "/channels/$channelId")
    }

    // ── Guilds ───────────────────────────────────────────────────────
    suspend fun myGuilds() = list("/users/@me/guilds").mapNotNull(Guild::parse)

    suspend fun guild(guildId: String) = Guild.parse(obj("GET", "/guilds/$guildId"))

    suspend fun createGuild(name: String, iconDataUri: String?): JsonObject =
        obj("POST", "/guilds", buildJsonObject {
            put("name", name)
            // The "icon" key is left out when there is no icon, not sent as null.
            if (iconDataUri != null) put("icon", iconDataUri)
        })

    suspend fun updateGuild(guildId: String, body: JsonObject): JsonObject =
        obj("PATCH", "/guilds/$guildId", body)

    suspend fun deleteGuild(guildId: String, code: String? = null) {
        post("/guilds/$guildId/delete", buildJsonObject {
            // Without a code the body is just "{}".
            if (code != null) put("code", code)
        })
    }

    suspend fun transferPincode(guildId: String) {
        put("/guilds/$guildId/pincode", null)
    }

    // ── Threads ──────────────────────────────────────────────────────
    suspend fun createThread(channelId: String, name: String, private: Boolean, firstMessage: String?) =
        Channel.parse(obj("POST", "/channels/$channelId/threads", buildJsonObject {
            put("name", name)
            put("type", if (private) 12 else 11)
            put("auto_archive_duration", 4320)
            // A null or blank first message leaves out the "message" object entirely.
            if (!firstMessage.isNullOrBlank()) {
                putJsonObject("message") { put("content", firstMessage) }
            }
        }), null)

    suspend fun createForumPost(channelId: String, title: String, content: String, tags: List<String>) =
        Channel.parse(obj("POST", "/channels/$channelId/threads", buildJsonObject {
            put("name", title)
            put("auto_archive_duration", 4320)
            putJsonObject("message") { put("content", content) }
            putJsonArray("applied_tags") { tags.forEach { add(it) } }
        }), null)

    suspend fun createThreadFromMessage(channelId: String, messageId: String, name: String) =
        Channel.parse(obj("POST", "/channels/$channelId/messages/$messageId/threads", buildJsonObject {
            put("name", name)
            put("auto_archive_duration", 4320)
        }), null)

    companion object
}
