package lol.dawgcord.android.data

import android.os.Build
import java.io.IOException
import java.net.URLEncoder
import java.util.Base64
import java.util.Locale
import kotlin.jvm.Volatile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.serialization.json.add
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody

/** Build a JSON object from kotlin values, for request bodies. */
fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = buildJsonObject {
    for ((k, v) in pairs) {
        // A null value writes an explicit JSON null, so the key is sent rather than omitted.
        when (v) {
            null -> put(k, JsonNull)
            is String -> put(k, v)
            is Number -> put(k, v)
            is Boolean -> put(k, v)
            is JsonElement -> put(k, v)
            is List<*> -> putJsonArray(k) {
                // Other list items become their toString() text; a null item becomes the string
                // "null".
                for (e in v) when (e) {
                    is String -> add(e)
                    is Number -> add(e)
                    is JsonElement -> add(e)
                    else -> add(e.toString())
                }
            }
            else -> put(k, v.toString())
        }
    }
}

class RestClient(private val http: OkHttpClient) : E2eeApi {
    companion object {
        const val CLIENT_VERSION = "3.0.0"
        /** Largest download accepted, in bytes (100 MiB). */
        const val MAX_DOWNLOAD = 104857600L
        const val USER_AGENT = "DawgcordAndroid/$CLIENT_VERSION"
        /** Page size for paged requests. */
        const val PAGE_SIZE = 50
    }

    /**
     * Volatile so a token set on one thread is seen by calls running on IO threads.
     */
    @Volatile
    var token: String? = null

    /** Locale tag. */
    @Volatile
    var locale: String = "en-US"

    /** Endpoints of the current Instance. */
    private val endpoints: Endpoints = Instance.endpoints

    private val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    private val jsonType = "application/json".toMediaType()

    /** Client description, sent as Base64-encoded JSON. */
    private val superProperties: String by lazy {
        val props = buildJsonObject {
            put("os", "Android")
            put("browser", "Discord Android")
            put("device", Build.MODEL ?: "Android")
            put("system_locale", Locale.getDefault().toLanguageTag())
            put("client_version", CLIENT_VERSION)
            put("os_version", Build.VERSION.RELEASE ?: "")
        }
        // Built once on first use, so a later change to the default locale is not reflected.
        Base64.getEncoder().encodeToString(props.toString().toByteArray(Charsets.UTF_8))
    }

    /** Low-level request. The token is only sent when auth is set and the URL belongs to the instance. */
    private suspend fun call(method: String, path: String, body: RequestBody? = null, auth: Boolean = true, headers: Map<String, String> = emptyMap()): JsonElement = withContext(Dispatchers.IO) {
        val url = if (path.startsWith("http")) path else endpoints.api.trimEnd('/') + path
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "DawgcordAndroid/3.0.0")
            .header("X-Super-Properties", superProperties)
            .header("X-Discord-Locale", locale)
            .header("Accept", "application/json")
        // The token goes only to instance URLs, so an absolute URL to another host never receives it.
        if (auth && isInstanceUrl(url)) token?.let { req.header("Authorization", it) }
        // Caller headers are applied last, so they replace defaults of the same name.
        headers.forEach { (k, v) -> req.header(k, v) }
        val needsBody = method == "POST" || method == "PUT" || method == "PATCH"
        // OkHttp rejects POST, PUT and PATCH without a body, so an empty one is supplied.
        req.method(method, body ?: if (needsBody) ByteArray(0).toRequestBody(null) else null)

        http.newCall(req.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // Blank or unparseable text yields null instead of throwing, so error statuses still reach
            // ApiException.
            val parsed: JsonElement? = if (text.isBlank()) null
            else runCatching { json.parseToJsonElement(text) }.getOrNull()

            if (!response.isSuccessful) {
                val obj = parsed as? JsonObject
                throw ApiException(
                    response.code,
                    errorMessage(response.code, obj),
                    obj?.str("message"),
                    obj?.int("code"),
                    obj,
                )
            }
            parsed ?: JsonNull
        }
    }

    /**
     * Whether a URL points at this Instance (the scheme, host and port of its API base).
     */
    fun isInstanceUrl(url: String): Boolean {
        val u = url.toHttpUrlOrNull() ?: return false
        // Scheme, host and port must all match the API base, so "http://" or another port of the
        // same host is rejected.
        val api = endpoints.api.toHttpUrlOrNull() ?: return false
        return u.scheme == api.scheme && u.host == api.host && u.port == api.port
    }

    private fun jsonBody(o: JsonElement): RequestBody = o.toString().toRequestBody(jsonType)

    override suspend fun get(path: String): JsonElement = call("GET", path)

    override suspend fun post(path: String, body: JsonElement?): JsonElement = call("POST", path, body?.let(::jsonBody))
    override suspend fun put(path: String, body: JsonElement?): JsonElement = call("PUT", path, body?.let(::jsonBody))
    override suspend fun patch(path: String, body: JsonElement): JsonElement = call("PATCH", path, jsonBody(body))

    suspend fun delete(path: String, reason: String? = null): JsonElement {
        val headers = reason?.takeIf { it.isNotBlank() }?.let {
            // Header values must stay ASCII, hence URL-encoding. Form encoding turns spaces into
            // "+". A blank reason sends no header.
            mapOf("X-Audit-Log-Reason" to URLEncoder.encode(it, "UTF-8"))
        } ?: emptyMap()
        return call("DELETE", path, headers = headers)
    }

    /**
     * Any non-object response, such as an empty body, becomes an empty object, so callers see
     * missing fields rather than a cast failure.
     */
    private suspend fun obj(method: String, path: String, body: JsonElement? = null, auth: Boolean = true): JsonObject = call(method, path, body?.let(::jsonBody), auth) as? JsonObject ?: JsonObject(emptyMap())

    /**
     * A response that is not an array yields an empty list.
     */
    private suspend fun list(path: String): List<JsonObject> = (call("GET", path) as? JsonArray)?.objects() ?: emptyList()

    /**
     * Readable error for a failed call. A captcha challenge becomes a prompt,
     * not a raw blob.
     */
    fun errorMessage(code: Int, o: JsonObject?): String {
        if (o == null) return "Server error ($code)"
        // The captcha check comes before the 429 check, so a rate-limited reply that also asks for
        // a captcha prompts for verification.
        if (o["captcha_key"] != null || o["captcha_sitekey"] != null) {
            return "Please complete the verification."
        }
        if (code == 429) {
            val s = (o["retry_after"] as? JsonPrimitive)?.doubleOrNull
            // For example, retry_after 0.347 gives "0.3". The default locale is used, so some
            // locales print "0,3".
            val wait = s?.let { "%.1f".format(it) } ?: "a few"
            return "Slow down! Try again in $wait seconds."
        }
        errorMessageFirstNested(o["errors"])?.let { return it }
        return str(o, "message") ?: "Request failed ($code)"
    }

    /**
     * Depth-first: this level's first _errors message wins before any nested field is searched.
     * Fields are visited in the order the object holds them.
     */
    private fun errorMessageFirstNested(e: JsonElement?): String? {
        val o = e as? JsonObject ?: return null
        (o["_errors"] as? JsonArray)?.firstOrNull()?.let { node ->
            (node as? JsonObject)?.let { str(it, "message") }?.let { return it }
        }
        for (v in o.values) {
            errorMessageFirstNested(v)?.let { return it }
        }
        return null
    }

    /**
     * Logs in. `NeedsMfa` carries the ticket to feed back into [mfa] together
     * with the second factors the server reports; `totp` is offered unless the
     * server says otherwise.
     */
    suspend fun login(login: String, password: String, captchaKey: String? = null): LoginResult {
        val body = buildJsonObject {
            put("login", login)
            put("password", password)
            put("undelete", false)
            captchaKey?.let { put("captcha_key", it) }
        }
        val o = obj("POST", "/auth/login", body, auth = false)
        str(o, "token")?.let { return LoginResult.Success(it) }
        // With neither token nor ticket, the server message is used if present.
        val ticket = str(o, "ticket") ?: throw IOException(str(o, "message") ?: "Login failed")
        val methods = buildList {
            if (bool(o, "totp") != false) add("totp")
            if (bool(o, "backup") == true) add("backup")
            if (bool(o, "sms") == true) add("sms")
        }
        return LoginResult.NeedsMfa(ticket, methods)
    }

    /** Completes a two-factor login. `method` picks the second factor (totp, backup or sms). */
    suspend fun mfa(code: String, ticket: String, method: String = "totp"): String {
        val o = obj(
            "POST",
            "/auth/mfa/$method",
            buildJsonObject { put("code", code); put("ticket", ticket) },
            auth = false,
        )
        return str(o, "token") ?: throw IOException("Invalid two-factor code")
    }

    /** Captcha config for this Instance; empty when the call fails. */
    suspend fun captchaConfig(): JsonObject = runCatching { obj("GET", "/auth/captcha", auth = false) }.getOrDefault(JsonObject(emptyMap()))

// Account, session, profile, note and settings calls that build on the shared request helpers.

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
        ) as? JsonObject) ?: throw IOException("Profile unavailable")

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

    /**
     * Sends only the changed fields, wrapped under "settings", and returns the "settings" object
     * from the reply. With atomic true, "?atomic=true" is appended to the path.
     */
    suspend fun patchSettingsJson(partial: JsonObject, atomic: Boolean): JsonObject {
        val q = if (atomic) "?atomic=true" else ""
        val r = obj("PATCH", "/users/@me/settings-proto/1/json$q", buildJsonObject { put("settings", partial) })
        return r.obj("settings") ?: JsonObject(emptyMap())
    }

    /** Linked third-party accounts. */
    suspend fun connections(): List<JsonObject> = list("/users/@me/connections")

    /**
     * The type and id are placed into the path as given, so they must not contain '/' or '?'.
     */
    suspend fun updateConnection(type: String, id: String, body: JsonObject) {
        patch("/users/@me/connections/$type/$id", body)
    }

    /** The user's safety-hub standing. */
    suspend fun accountStanding(): JsonObject = obj("GET", "/safety-hub/@me")

    /** File a “review my account” appeal against a classification. */
    suspend fun requestReview(classificationId: String, signal: Int, input: String?) {
        call("PUT", "/safety-hub/request-review/$classificationId", jsonBody(buildJsonObject {
            // When input is null, user_input is left out of the body entirely rather than sent as
            // JSON null.
            put("signal", signal); if (input != null) put("user_input", input)
        }))
    }

    /** Last-read message id per channel for the first 100 of the given channels; null on failure. */
    suspend fun readStates(channelIds: List<String>): Map<String, String?>? = runCatching {
        // Only the first 100 ids are sent and the rest get no entry in the map. An empty list
        // still makes the request, with an empty channel_ids value. A reply that isn't an array
        // gives null, as a thrown failure does. Entries lacking channel_id are dropped, and for a
        // repeated channel_id the later entry wins.
        val ids = channelIds.take(100).joinToString(",")
        (call("GET", "/users/@me/read-states?channel_ids=$ids") as? JsonArray)
            ?.objects()?.mapNotNull { o -> o.str("channel_id")?.let { it to o.str("last_message_id") } }?.toMap()
    }.getOrNull()

    /** Resolve a channel id to its name. */
    suspend fun channelName(channelId: String): String? =
        (call("GET", "/channels/$channelId") as? JsonObject)?.str("name")

    /** Messages that mention the current user. */
    suspend fun mentions(limit: Int = 25, before: String? = null, roles: Boolean = true, everyone: Boolean = true): List<JsonObject> {
        // The before cursor is appended only when given, so the first page omits it. The limit is
        // passed through unchecked.
        val b = before?.let { "&before=$it" } ?: ""
        return list("/users/@me/mentions?limit=$limit&roles=$roles&everyone=$everyone$b")
    }

    /** The user's widgets. */
    suspend fun widgets(): JsonObject = obj("GET", "/users/@me/widgets")

    /** Persist the widget grid. */
    suspend fun saveWidgets(widgets: JsonArray): JsonObject =
        obj("PUT", "/users/@me/widgets", buildJsonObject { put("widgets", widgets) })

    /** A public wishlist by id. */
    suspend fun wishlist(id: String): JsonObject = obj("GET", "/wishlists/$id")

    /** Add a SKU to the authed user's wishlist. */
    suspend fun addToWishlist(skuId: String): JsonObject =
        obj("POST", "/users/@me/wishlist/items", buildJsonObject { put("sku_id", skuId) })

    /** Remove a SKU from a wishlist. */
    suspend fun removeFromWishlist(wishlistId: String, skuId: String): JsonObject =
        obj("DELETE", "/users/@me/wishlists/$wishlistId/items/$skuId")

    /** Set a wishlist's visibility. */
    suspend fun setWishlistVisibility(wishlistId: String, visibility: Int): JsonObject =
        obj("PATCH", "/users/@me/wishlists/$wishlistId", buildJsonObject { put("visibility", visibility) })

    /** The collectibles shop catalog. */
    suspend fun shop(): JsonObject = obj("GET", "/collectibles-shop")

    /** Collectibles the authed user already owns. */
    suspend fun purchases(): List<JsonObject> = list("/users/@me/collectibles-purchases")

    /** The authed user's badges state. */
    suspend fun myBadges(): JsonObject = obj("GET", "/users/@me/badges")

    /** Save the authed user's badge equip state back to the server. */
    suspend fun saveBadges(body: JsonObject): JsonObject = obj("PATCH", "/users/@me/badges", body)

    /** Claim a collectible for the authed user by its `skuId`. */
    suspend fun claimCollectible(skuId: String): JsonElement =
        call("PUT", "/users/@me/claim-premium-collectibles-product", jsonBody(buildJsonObject { put("sku_id", skuId) }))

    /** The authed user's virtual currency balance. */
    suspend fun currencyBalance(): JsonObject = obj("GET", "/users/@me/virtual-currency/balance")

    // -- remote auth ------------------------------------------------------------------

    /** Starts a remote-auth session for the given fingerprint. */
    suspend fun remoteAuth(fingerprint: String): JsonObject =
        obj("POST", "/users/@me/remote-auth", buildJsonObject { put("fingerprint", fingerprint) })

    /** Finishes a remote-auth session. */
    suspend fun remoteAuthFinish(handshake: String): JsonElement =
        call("POST", "/users/@me/remote-auth/finish",
            jsonBody(buildJsonObject { put("handshake_token", handshake); put("temporary_token", false) }))

    /** Cancels a remote-auth session. */
    suspend fun remoteAuthCancel(handshake: String): JsonElement =
        call("POST", "/users/@me/remote-auth/cancel", jsonBody(buildJsonObject { put("handshake_token", handshake) }))

    // -- 2FA + account lifecycle ------------------------------------------------------

    /** Enables TOTP 2FA with a code from the new secret, under the account password. */
    suspend fun enableTotp(secret: String, code: String, password: String): JsonObject =
        obj("POST", "/users/@me/mfa/totp/enable", buildJsonObject {
            // The secret, the code generated from it, and the password all travel in one request
            // body.
            put("secret", secret); put("code", code); put("password", password)
        })

    /** Disables TOTP 2FA with a code. */
    suspend fun disableTotp(code: String): JsonObject =
        obj("POST", "/users/@me/mfa/totp/disable", buildJsonObject { put("code", code) })

    /** Step 1 of viewing/regenerating backup codes. */
    suspend fun backupCodesChallenge(password: String): JsonObject =
        obj("POST", "/auth/verify/view-backup-codes-challenge", buildJsonObject { put("password", password) })

    /** Step 2: fetch the backup codes with the key and nonce. */
    suspend fun backupCodes(key: String, nonce: String, regenerate: Boolean): JsonObject =
        obj("POST", "/users/@me/mfa/codes-verification", buildJsonObject {
            // The key and nonce are the ones returned by backupCodesChallenge. Regenerate is sent
            // as a JSON boolean.
            put("key", key); put("nonce", nonce); put("regenerate", regenerate)
        })

    /**
     * The account password is required in the body, and the reply is returned as the raw element
     * without being read as an object.
     */
    suspend fun disableAccount(password: String): JsonElement =
        call("POST", "/users/@me/disable", jsonBody(buildJsonObject { put("password", password) }))

    /**
     * Same body shape as disableAccount, posted to the delete endpoint.
     */
    suspend fun deleteAccount(password: String): JsonElement =
        call("POST", "/users/@me/delete", jsonBody(buildJsonObject { put("password", password) }))

    /** Requests a data harvest. */
    suspend fun requestDataHarvest(): JsonElement = call("POST", "/users/@me/harvest", null)

    /** The current data harvest request status. */
    suspend fun harvestStatus(): JsonElement = call("GET", "/users/@me/harvest")

    // -- GIFs -------------------------------------------------------------------------

    /** Trending GIFs. */
    suspend fun gifTrending(): JsonObject = obj("GET", "/gifs/trending?media_format=mp4&locale=en-US")

    /** Search GIFs by query. */
    suspend fun gifSearch(query: String): List<JsonObject> {
        // Form-encodes the query so characters like '&', '#' or spaces can't split the query
        // string. A space becomes "+".
        val q = java.net.URLEncoder.encode(query, "UTF-8")
        // The limit is fixed at 50. A reply that isn't a JSON array yields an empty list rather
        // than an error.
        return (call("GET", "/gifs/search?q=$q&media_format=mp4&locale=en-US&limit=50") as? JsonArray)?.objects() ?: emptyList()
    }

    // -- Stickers ---------------------------------------------------------------------

    /** The sticker pack index. */
    suspend fun stickerPacks(): JsonObject = obj("GET", "/sticker-packs")

    /** Guild-owned stickers, parsed as `Sticker`s. */
    suspend fun guildStickers(guildId: String): List<Sticker> =
        list("/guilds/$guildId/stickers").mapNotNull { Sticker.parse(it) }

    /** An application's widget configs. */
    suspend fun appWidgetConfigs(appId: String): List<JsonObject> =
        (call("GET", "/applications/$appId/widget-configs") as? JsonArray)
            ?.objects().orEmpty()

    /** GET /users/{id}/application-identities. */
    suspend fun applicationIdentities(userId: String): List<JsonObject> =
        obj("GET", "/users/$userId/application-identities").arr("identities")
            ?.objects().orEmpty()

    /** The featured widget configs. */
    suspend fun availableWidgets(): JsonObject =
        obj("GET", "/widget-configs/featured")

    /** A guild's profile. */
    suspend fun guildProfileOrThrow(guildId: String): JsonObject =
        obj("GET", "/guilds/$guildId/profile")

    /** Join a discoverable guild, sending an empty JSON body. */
    suspend fun joinDiscoverable(guildId: String) {
        call(
            "PUT", "/guilds/$guildId/members/@me",
            jsonBody(buildJsonObject { }),
        )
    }

    /** Discord's server discovery categories. */
    suspend fun discoveryCategories(): List<JsonObject> =
        (call("GET", "/discovery/categories?locale=en-US") as? JsonArray)
            ?.objects().orEmpty()

    /** Discover guilds, optionally by search query and/or category. */
    suspend fun discoverGuilds(query: String, category: Int?): List<JsonObject> {
        // With neither a query nor a category, the plain listing is fetched. Otherwise the search
        // endpoint is used, and the query is always sent URL-encoded, even when blank, so "a b"
        // goes out as "query=a+b". Both paths ask for 48 guilds.
        val path = if (query.isBlank() && category == null) "/discoverable-guilds?limit=48"
            else "/discoverable-guilds/search?limit=48" +
                "&query=${java.net.URLEncoder.encode(query, "UTF-8")}" +
                (if (category == null) "" else "&category_id=$category")
        // A response without a "guilds" array gives an empty list.
        return obj("GET", path).arr("guilds")?.objects().orEmpty()
    }

    /** Frecency settings (/users/@me/settings-proto/2/json). */
    suspend fun frecencyJson(): JsonObject =
        obj("GET", "/users/@me/settings-proto/2/json").obj("settings") ?: JsonObject(emptyMap())

    /** PATCH frecency settings (the body is wrapped in "settings"). */
    suspend fun patchFrecencyJson(partial: JsonObject): JsonObject =
        obj("PATCH", "/users/@me/settings-proto/2/json", buildJsonObject { put("settings", partial) })
            .obj("settings") ?: JsonObject(emptyMap())

    /** GET /connections. */
    suspend fun connectionTypes(): JsonObject = obj("GET", "/connections")

    /** Authorization URL for one provider. */
    suspend fun connectionAuthorizeUrl(type: String): String =
        obj("GET", "/connections/$type/authorize").str("url") ?: throw IOException("No authorization URL")

    /** Exchange the captured callback code server-side. */
    suspend fun connectionCallback(type: String, code: String, state: String): JsonElement =
        call(
            "POST", "/connections/$type/callback",
            jsonBody(
                buildJsonObject {
                    put("code", code)
                    put("state", state)
                    // Both flags are always sent as false; only code and state vary.
                    put("insecure", false)
                    put("friend_sync", false)
                },
            ),
        )

    /** Remove a connection. */
    suspend fun removeConnection(type: String, id: String): JsonElement =
        call("DELETE", "/users/@me/connections/$type/$id")

    /** Look up games by id; ids are de-duplicated and at most 100 are sent. */
    suspend fun games(ids: List<String>): List<JsonObject> {
        // An empty list returns without a request, so "game_ids=" is never sent empty.
        if (ids.isEmpty()) return emptyList()
        // Duplicates are removed before the cap, so the 100 are distinct. For example, 150 ids
        // with 60 repeats send 90. Ids are joined with commas and not URL-encoded.
        return list("/games?game_ids=${ids.distinct().take(100).joinToString(",")}")
    }

    /** Game autocomplete by name. */
    suspend fun searchGames(query: String): List<JsonObject> =
        list("/games/autocomplete?q=${java.net.URLEncoder.encode(query, "UTF-8")}")

    /** The user's suggested games (game ids). */
    suspend fun suggestedGames(): List<String> =
        obj("GET", "/users/@me/widgets/suggested-games").arr("suggested_games")?.strings().orEmpty()

    /** Pride badges; the response may be an array or an object with "badges". Any failure gives an empty list. */
    suspend fun prideBadges(): List<JsonObject> = runCatching {
        // Any exception from the call or parsing becomes an empty list, as does a response that is
        // neither an array nor an object.
        when (val response = call("GET", "/auth/pride-badges", null, false)) {
            is JsonArray -> response.objects()
            is JsonObject -> response.arr("badges")?.objects()
            else -> null
        }
    }.getOrNull().orEmpty()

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

// REST calls of RestClient for emojis, guild profiles, roles, channels, permission overwrites
// and webhooks.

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

    suspend fun deleteWebhook(id: String) {
        call("DELETE", "/webhooks/$id")
    }

    suspend fun editWebhook(id: String, body: JsonObject): JsonObject = obj("PATCH", "/webhooks/$id", body)

    suspend fun send(
        method: String,
        path: String,
        body: JsonElement? = null,
        headers: Map<String, String> = emptyMap(),
    ): JsonElement = call(method, path, body?.let { jsonBody(it) }, headers = headers)

    suspend fun getList(path: String): List<JsonObject> = list(path)

    suspend fun uploadSticker(
        guildId: String,
        name: String,
        tags: String,
        description: String,
        file: UploadFile,
    ): JsonObject {
        val req = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("name", name)
            .addFormDataPart("tags", tags)
            .addFormDataPart("description", description)
            .addFormDataPart("file", file.name, file.bytes.toRequestBody(file.mime.toMediaTypeOrNull()))
            .build()
        // A reply that isn't a JSON object raises an error even though the sticker already exists,
        // so retrying would add it twice.
        return call("POST", "/guilds/$guildId/stickers", req) as? JsonObject
            ?: throw IOException("The sticker was added, but the server's reply was unreadable")
    }

    suspend fun messages(
        channelId: String, before: String? = null, after: String? = null, around: String? = null, limit: Int = 50,
    ): List<JsonObject> {
        // limit is always sent, and each cursor is added only when non-null. For example,
        // before="123" gives ?limit=50&before=123.
        val q = "?limit=$limit" +
            (before?.let { "&before=$it" } ?: "") +
            (after?.let { "&after=$it" } ?: "") +
            (around?.let { "&around=$it" } ?: "")
        return list("/channels/$channelId/messages$q")
    }

    suspend fun pins(channelId: String): List<JsonObject> = list("/channels/$channelId/pins")

    // GET /guilds/{id}/messages/search, or /channels/{id}/messages/search when there is no guild.
    // Builds the query from caller-supplied params.
    suspend fun searchRaw(guildId: String?, channelId: String?, params: List<Pair<String, String>>): JsonObject {
        // Only the values are URL-encoded and keys go in as given. For example, ("content", "a b")
        // becomes content=a+b, because URLEncoder writes a space as +.
        val q = params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        return if (guildId != null) {
            // On the guild route the channel filter goes in the query. On the channel route the
            // channel is already in the path.
            val ch = channelId?.let { "&channel_id=$it" } ?: ""
            obj("GET", "/guilds/$guildId/messages/search?$q$ch")
        } else {
            obj("GET", "/channels/$channelId/messages/search?$q")
        }
    }

    suspend fun searchMessages(guildId: String?, channelId: String?, query: String, offset: Int = 0): JsonObject {
        val q = URLEncoder.encode(query, "UTF-8")
        return if (guildId != null) {
            val ch = channelId?.let { "&channel_id=$it" } ?: ""
            obj("GET", "/guilds/$guildId/messages/search?content=$q&offset=$offset$ch")
        } else {
            obj("GET", "/channels/$channelId/messages/search?content=$q&offset=$offset")
        }
    }

    suspend fun sendMessage(
        channelId: String,
        payload: JsonObject,
        files: List<UploadFile>,
        fileNames: List<String>? = null,
        fileType: String? = null,
    ): JsonObject {
        val body: RequestBody =
            if (files.isEmpty()) {
                // Without files the payload is sent unchanged, including any attachments it
                // carries.
                jsonBody(payload)
            } else {
                // multipart/form-data: a payload_json part carries the payload fields and
                // the per-file attachment metadata, and each raw file goes in a files[idx] part.
                val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
                val payloadJson =
                    buildJsonObject {
                        // The payload's own attachments entry is dropped because the array built
                        // below replaces it, and a JSON object can't carry the key twice.
                        payload.forEach { (key, value) -> if (key != "attachments") put(key, value) }
                        putJsonArray("attachments") {
                            files.forEachIndexed { idx, upload ->
                                addJsonObject {
                                    // The numeric id must equal the index in the matching
                                    // files[idx] part, so both loops walk the same list in the
                                    // same order.
                                    put("id", idx)
                                    // This name expression is repeated for the files[idx] part,
                                    // and the two must stay identical. With no name override, a
                                    // spoiler upload named cat.png goes out as SPOILER_cat.png.
                                    put("filename", fileNames?.getOrNull(idx) ?: if (upload.spoiler) "SPOILER_${upload.name}" else upload.name)
                                    // Without a fileType override, each attachment also carries its
                                    // duration, waveform and non-blank description.
                                    if (fileType == null) {
                                        upload.durationSecs?.let { put("duration_secs", it) }
                                        upload.waveform?.let { put("waveform", it) }
                                        upload.description?.takeIf { it.isNotBlank() }?.let { put("description", it) }
                                    }
                                }
                            }
                        }
                    }
                multipart.addFormDataPart("payload_json", payloadJson.toString())
                files.forEachIndexed { idx, upload ->
                    multipart.addFormDataPart(
                        "files[$idx]",
                        fileNames?.getOrNull(idx) ?: (if (upload.spoiler) "SPOILER_${upload.name}" else upload.name),
                        upload.bytes.toRequestBody((fileType ?: upload.mime).toMediaTypeOrNull()),
                    )
                }
                multipart.build()
            }
        return call("POST", "/channels/$channelId/messages", body) as? JsonObject
            ?: throw IOException("Message sent, but the server's reply was unreadable")
    }

    // Asks the server for an upload URL per file in one POST to /channels/{channel}/attachments,
    // PUTs each file to its URL, and returns the upload_filename values in file order.
    suspend fun uploadCloudAttachments(
        channelId: String,
        files: List<UploadFile>,
    ): List<String> {
        // An empty list returns at once, without a request to the server.
        if (files.isEmpty()) return emptyList()
        val request =
            buildJsonObject {
                putJsonArray("files") {
                    files.forEachIndexed { i, f ->
                        addJsonObject {
                            put("id", i.toString())
                            put("filename", f.name)
                            put("file_size", f.bytes.size)
                        }
                    }
                }
            }
        val response = obj("POST", "/channels/$channelId/attachments", request)
        // Replies are matched by the string ids sent in the request, so the reply order doesn't
        // matter. If an id appears twice, associateBy keeps the last entry.
        val byId = response.arr("attachments")?.objects().orEmpty().associateBy { it.str("id") }
        val filenames = mutableListOf<String>()
        // Files are PUT one at a time, so a throw on a later file leaves the earlier files already
        // uploaded.
        for (i in files.indices) {
            val upload = byId[i.toString()] ?: throw IOException("The server didn't make room for ${files[i].name}")
            val uploadUrl = upload.str("upload_url") ?: throw IOException("The server didn't make room for ${files[i].name}")
            call("PUT", uploadUrl, files[i].bytes.toRequestBody(files[i].mime.toMediaTypeOrNull()))
            filenames += upload.str("upload_filename") ?: throw IOException("The server didn't make room for ${files[i].name}")
        }
        return filenames
    }

    suspend fun votePoll(channelId: String, messageId: String, answerIds: List<Int>) {
        val body = buildJsonObject {
            putJsonArray("answer_ids") {
                // Answer ids go out as JSON strings, not numbers.
                for (id in answerIds) add(id.toString())
            }
        }
        call("PUT", "/channels/$channelId/polls/$messageId/answers/@me", jsonBody(body))
    }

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

}
