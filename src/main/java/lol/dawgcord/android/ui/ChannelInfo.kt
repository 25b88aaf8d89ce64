package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Message

/** Server-mode search: runs the raw search request for the guild (and channel) and reads
 *  each hit's first inner message. Hits without one are dropped, and a failed request
 *  yields an empty list. */
suspend fun AppViewModel.searchFiltered(
    guildId: String?, channelId: String?, params: List<Pair<String, String>>,
): List<Message> {
    // A response that isn't a JSON object also yields an empty list, same as a failed request.
    val raw = runCatching { rest.searchRaw(guildId, channelId, params) }.getOrNull() as? JsonObject ?: return emptyList()
    // A missing or non-array "messages" field gives no hits, not an error.
    val hits = (raw["messages"] as? JsonArray)?.mapNotNull { h ->
        ((h as? JsonArray)?.firstOrNull() as? JsonObject)?.let { Message.parse(it) }
    }.orEmpty()
    // remember each hit and queue the hits for decryption
    hits.forEach { remember(it) }
    scheduleDecrypt(hits)
    return hits
}
