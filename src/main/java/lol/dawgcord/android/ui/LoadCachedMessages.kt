package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.OfflineCache

/** Load cached messages from the offline cache. */
internal fun loadCachedMessages(uid: String, channelId: String): List<JsonObject> {
    // Reads the list kept for this same user and channel pair.
    return OfflineCache.loadMessages(uid, channelId).orEmpty()
}
