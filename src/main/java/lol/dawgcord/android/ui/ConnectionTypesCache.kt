/*
 * Fetches the set of enabled connection types and keeps it after the first success, and maps
 * connection type ids to display names.
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.bool

object ConnectionTypesCache {
    var enabled: Set<String>? = null
        private set

    /**
     * A failed request returns null and caches nothing, so a later call retries; once a set is
     * stored it is returned without another request.
     */
    suspend fun load(vm: AppViewModel): Set<String>? {
        enabled?.let { return it }
        val data = runCatching { vm.rest.connectionTypes() }.getOrNull() ?: return null
        // Keeps only keys whose value is a JSON object with enabled true; a missing or false flag,
        // or a non-object entry, is dropped.
        val result = data.entries
            .filter { (_, entry) -> entry is JsonObject && entry.bool("enabled") == true }
            .map { it.key }
            .toSet()
        enabled = result
        return result
    }
}

/** Display names of connection providers, by type id; an unknown type shows capitalised. */
object ConnectionIcons {
    private val names = mapOf(
        "battlenet" to "Battle.net", "bluesky" to "Bluesky", "crunchyroll" to "Crunchyroll", "domain" to "Domain",
        "ebay" to "eBay", "epicgames" to "Epic Games", "facebook" to "Facebook", "github" to "GitHub",
        "instagram" to "Instagram", "leagueoflegends" to "League of Legends", "mastodon" to "Mastodon",
        "paypal" to "PayPal", "playstation" to "PlayStation", "reddit" to "Reddit", "riotgames" to "Riot Games",
        "roblox" to "Roblox", "spotify" to "Spotify", "steam" to "Steam", "tiktok" to "TikTok", "twitch" to "Twitch",
        "twitter" to "X", "xbox" to "Xbox", "youtube" to "YouTube",
    )
    /**
     * For example, "github" gives "GitHub", while an unlisted "foo" gives "Foo".
     */
    fun name(type: String): String = names[type] ?: type.replaceFirstChar { it.uppercase() }
}
