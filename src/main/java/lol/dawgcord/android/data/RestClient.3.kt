package lol.dawgcord.android.data

import java.io.IOException
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// Account, session, profile, note and settings calls that build on the shared request helpers.
// Members used here but declared elsewhere in the class:
//   private suspend fun call(method: String, path: String, body: RequestBody?, auth: Boolean, headers: Map<String, String>?): JsonElement
//   private fun jsonBody(o: JsonElement): RequestBody
//   suspend fun post(path: String, body: JsonElement): JsonElement
//   suspend fun put(path: String, body: JsonElement): JsonElement
//   private suspend fun obj(method: String, path: String, body: JsonElement?, auth: Boolean): JsonObject
class RestClient : E2eeApi {

    companion object

    /** GET `/policies/instance/config` without auth; an empty object on any failure. */
    suspend fun registerConfig(): JsonObject =
        runCatching { obj("GET", "/policies/instance/config", auth = false) }.getOrElse { JsonObject(emptyMap()) }

    /** POST `/auth/register` with the full signup body; returns the token. */
    suspend fun register(body: JsonObject): String {
        val j = obj("POST", "/auth/register", body, auth = false)
        // Without a token the server's `message` becomes the error text, with a fixed fallback
        // when that is also absent.
        return j.str("token") ?: throw IOException(j.str("message") ?: "Couldn't create the account")
    }

    /** `POST /auth/forgot` — sends `login`, plus `captcha_key` when one is given. */
    suspend fun forgotPassword(login: String, captchaKey: String? = null) {
        call("POST", "/auth/forgot", jsonBody(buildJsonObject {
            put("login", login)
            // When no captcha key is given the field is left out of the body rather than sent as
            // null.
            if (captchaKey != null) put("captcha_key", captchaKey)
        }), auth = false)
    }

    /**
     * Server-side invalidate [token] (passed as the `Authorization` header). Errors are swallowed
     * so the caller can clear local state regardless.
     */
    suspend fun logoutWith(token: String) {
        // Auth is off so the shared auth header is not added, and the explicit header sends
        // [token] instead. This lets a session other than the current one be ended. Any failure is
        // discarded.
        runCatching { call("POST", "/auth/logout", jsonBody(buildJsonObject {
            // Both provider fields are sent as explicit JSON nulls, not left out.
            put("provider", JsonNull)
            put("voip_provider", JsonNull)
        }), auth = false, headers = mapOf("Authorization" to token)) }
    }

    /** Sign out the *current* account. */
    suspend fun logout() {
        // Failures are discarded so the caller can go on clearing local state even when the server
        // call fails.
        runCatching { call("POST", "/auth/logout", jsonBody(buildJsonObject {
            put("provider", JsonNull)
            put("voip_provider", JsonNull)
        })) }
        // Errors are swallowed by design.
    }

    // ── Active sessions ──────────────────────────────────────────────────────────────────────────
    // GET /auth/sessions → { user_sessions: [ … ] }.
    // POST /auth/sessions/logout { session_id_hashes[] } revokes those.

    suspend fun sessions(): List<JsonObject> =
        obj("GET", "/auth/sessions").arr("user_sessions")?.objects() ?: emptyList()

    /** Revoke sessions by their hashes. */
    suspend fun logoutSessions(hashes: List<String>) {
        post("/auth/sessions/logout", buildJsonObject {
            // An empty [hashes] list still sends the key, as an empty array.
            putJsonArray("session_id_hashes") { hashes.forEach { add(it) } }
        })
    }

    // ── My user ──────────────────────────────────────────────────────────────

    suspend fun meRaw(): JsonObject = obj("GET", "/users/@me")

    /** PATCH `/users/@me` — global account fields. */
    suspend fun updateMe(body: JsonObject): JsonObject = obj("PATCH", "/users/@me", body)

    /** PATCH `/users/@me/profile` — the global profile fields. */
    suspend fun updateProfile(body: JsonObject): JsonObject = obj("PATCH", "/users/@me/profile", body)

    /** PATCH `/guilds/{guildId}/profile/@me` — edit **my own** per-server profile. */
    suspend fun updateMyMemberProfile(guildId: String, body: JsonObject): JsonObject =
        obj("PATCH", "/guilds/$guildId/profile/@me", body)

    /** PATCH `/guilds/{guildId}/members/@me` — edit **my own** guild membership. */
    suspend fun updateMyMember(guildId: String, body: JsonObject): JsonObject =
        obj("PATCH", "/guilds/$guildId/members/@me", body)

    // ── Profiles ─────────────────────────────────────────────────────────────

    /** GET `/users/{id}/profile`, optionally guild-scoped (`&guild_id=`). */
    suspend fun profile(userId: String, guildId: String?): Profile =
        Profile.parse(call(
            "GET",
            "/users/$userId/profile?with_mutual_guilds=true&with_mutual_friends=true&with_mutual_friends_count=true" + (guildId?.let { "&guild_id=$it" } ?: ""),
        ) as? JsonObject)

    /** The same endpoint as [profile], but returning the raw JSON object. */
    suspend fun profileRaw(userId: String, guildId: String?): JsonObject =
        obj("GET", "/users/$userId/profile?with_mutual_guilds=true&with_mutual_friends=true&with_mutual_friends_count=true" + (guildId?.let { "&guild_id=$it" } ?: ""))

    /** Set or clear the identity badge (server tag) on `/users/@me/clan`. */
    suspend fun setServerTag(guildId: String?) {
        put("/users/@me/clan", buildJsonObject {
            // Clearing sends an explicit JSON null for the guild id rather than omitting the
            // field.
            if (guildId == null) put("identity_guild_id", JsonNull) else put("identity_guild_id", guildId)
            // The enabled flag always follows the id, so it is true only when a guild id is given.
            put("identity_enabled", guildId != null)
        })
    }

    // ── User notes ───────────────────────────────────────────────────────────
    //
    // GET/PUT /users/@me/notes/{userId} → {note}.

    /** GET `/users/@me/notes/{userId}` → `{note}`. Null when no note is set (or the lookup fails). */
    suspend fun note(userId: String): String? =
        runCatching { obj("GET", "/users/@me/notes/$userId").str("note") }.getOrNull()

    /** PUT `/users/@me/notes/{userId}` with the new note. */
    suspend fun setNote(userId: String, note: String?) {
        // A null [note] is written as a JSON null value; the key is still present.
        put("/users/@me/notes/$userId", buildJsonObject { put("note", note) })
    }

    // ── Account / user settings ──────────────────────────────────────────────

    /** The `settings` object from `GET /users/@me/settings-proto/1/json`. */
    suspend fun settingsJson(): JsonObject? =
        obj("GET", "/users/@me/settings-proto/1/json").obj("settings")
}
