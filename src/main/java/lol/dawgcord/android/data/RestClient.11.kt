package lol.dawgcord.android.data

import java.net.URLEncoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class RestClient : E2eeApi {

    companion object

    suspend fun pollVoters(channelId: String, messageId: String, answerId: Int, limit: Int): List<User> {
        val res = call("GET", "/channels/$channelId/polls/$messageId/answers/$answerId?limit=$limit")
        // A non-object response or a missing "users" array yields an empty list, and entries
        // User.parse rejects are dropped.
        return ((res as? JsonObject)?.arr("users")?.objects() ?: emptyList()).mapNotNull { User.parse(it) }
    }

    suspend fun endPoll(channelId: String, messageId: String) {
        call("POST", "/channels/$channelId/polls/$messageId/expire")
    }

    /**
     * Null when the response body is not a JSON object.
     */
    suspend fun editMessage(channelId: String, messageId: String, body: JsonObject): JsonObject? =
        call("PATCH", "/channels/$channelId/messages/$messageId", jsonBody(body)) as? JsonObject

    suspend fun deleteMessage(channelId: String, messageId: String) {
        call("DELETE", "/channels/$channelId/messages/$messageId")
    }

    // Patches the message flags with the suppress-embeds bit (4) set on top of the given flags.
    suspend fun suppressEmbeds(channelId: String, messageId: String, flags: Long) {
        patch("/channels/$channelId/messages/$messageId", buildJsonObject { put("flags", flags or 4L) })
    }

    suspend fun pin(channelId: String, messageId: String, pinned: Boolean) {
        // Pinning and unpinning share one path; only the HTTP method differs.
        call(if (pinned) "PUT" else "DELETE", "/channels/$channelId/pins/$messageId")
    }

    suspend fun setReaction(channelId: String, messageId: String, emojiId: String?, emojiName: String, add: Boolean) {
        // URLEncoder follows form encoding and turns spaces into '+', which a path segment would
        // read as a literal plus, so they are rewritten as %20. Custom emoji are sent as name:id,
        // standard emoji by name alone.
        val encoded = URLEncoder.encode(if (emojiId != null) "$emojiName:$emojiId" else emojiName, "UTF-8").replace("+", "%20")
        call(if (add) "PUT" else "DELETE", "/channels/$channelId/messages/$messageId/reactions/$encoded/@me")
    }

    suspend fun reactionUsers(channelId: String, messageId: String, emojiId: String?, emojiName: String): List<User> {
        // Encoded the same way as in setReaction so both address the same reaction path.
        val encoded = URLEncoder.encode(if (emojiId != null) "$emojiName:$emojiId" else emojiName, "UTF-8").replace("+", "%20")
        // Only one page of at most 100 users is requested; any later reactors are not fetched.
        return list("/channels/$channelId/messages/$messageId/reactions/$encoded?limit=100").mapNotNull { User.parse(it) }
    }

    /** Acknowledges up to a message; failures are ignored. With manual=true the mention count is sent too. */
    suspend fun ack(channelId: String, messageId: String, manual: Boolean = false, mentionCount: Int = 0) =
        runCatching { call("POST", "/channels/$channelId/messages/$messageId/ack", jsonBody(buildJsonObject {
            // The token key is always present, sent as JSON null.
            put("token", JsonNull)
            if (manual) {
                put("manual", true)
                put("mention_count", mentionCount)
            }
        })) }.let { }

    suspend fun typing(channelId: String) {
        call("POST", "/channels/$channelId/typing")
    }

    suspend fun report(body: JsonObject) {
        post("/reporting/message", body)
    }

    suspend fun reportMenu(type: String): JsonObject = obj("GET", "/reporting/menu/$type")
    suspend fun submitReport(type: String, body: JsonObject): JsonElement = post("/reporting/$type", body)

    /** Fetches the FCM push config; returns an empty object on failure. */
    suspend fun fcmConfig(): JsonObject = runCatching { obj("GET", "/users/@me/devices/fcm") }.getOrDefault(JsonObject(emptyMap()))
    /** Registers this device's push token with the server, with optional boolean options. */
    suspend fun registerDevice(provider: String, deviceToken: String, options: Map<String, Boolean>? = null) {
        post("/users/@me/devices", buildJsonObject {
            put("provider", provider)
            put("token", deviceToken)
            if (options != null) putJsonObject("options") { for ((k, v) in options) put(k, v) }
        })
    }
    /** Asks the server to send a test push to this device. */
    suspend fun testPush(): JsonObject = obj("POST", "/users/@me/devices/fcm/test")

    // Ring or stop ringing a call; recipients are only sent when given.
    suspend fun ringCall(channelId: String, recipients: List<String>?) {
        post("/channels/$channelId/call/ring", buildJsonObject {
            // A null list leaves the body as an empty object, while an empty list sends an empty
            // array.
            if (recipients != null) putJsonArray("recipients") { recipients.forEach { add(it) } }
        })
    }
    suspend fun stopRinging(channelId: String, recipients: List<String>?) {
        post("/channels/$channelId/call/stop-ringing", buildJsonObject {
            if (recipients != null) putJsonArray("recipients") { recipients.forEach { add(it) } }
        })
    }

    /** Generates registration tokens including their URLs; empty if the response has no tokens. */
    suspend fun instanceInvites(count: Int): List<String> = obj(
        "GET",
        "/auth/generate-registration-tokens?count=$count&include_url=true",
    ).arr("tokens")?.strings() ?: emptyList()

}
