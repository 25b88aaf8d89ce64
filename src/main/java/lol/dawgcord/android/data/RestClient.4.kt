package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class RestClient : E2eeApi {

    companion object

    /**
     * Sends only the changed fields, wrapped under "settings", and returns the "settings" object
     * from the reply. With atomic true, "?atomic=true" is appended to the path.
     */
    suspend fun patchSettingsJson(partial: JsonObject, atomic: Boolean): JsonObject {
        val q = if (atomic) "?atomic=true" else ""
        val r = obj("PATCH", "/users/@me/settings-proto/1/json$q", buildJsonObject { put("settings", partial) })
        return r.obj("settings")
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

}
