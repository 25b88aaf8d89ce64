package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class RestClient : E2eeApi {
    companion object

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
        obj("GET", "/users/@me/settings-proto/2/json").obj("settings")

    /** PATCH frecency settings (the body is wrapped in "settings"). */
    suspend fun patchFrecencyJson(partial: JsonObject): JsonObject =
        obj("PATCH", "/users/@me/settings-proto/2/json", buildJsonObject { put("settings", partial) })
            .obj("settings")

    /** GET /connections. */
    suspend fun connectionTypes(): JsonObject = obj("GET", "/connections")

    /** Authorization URL for one provider. */
    suspend fun connectionAuthorizeUrl(type: String): String =
        obj("GET", "/connections/$type/authorize").str("url")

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
}
