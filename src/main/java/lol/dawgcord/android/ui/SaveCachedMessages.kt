package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.OfflineCache

/** Save latest raw messages to the offline cache. */
internal fun saveCachedMessages(uid: String, channelId: String, raw: List<JsonObject>) {
    // Messages are stored under both the user id and channel id.
    OfflineCache.saveMessages(uid, channelId, raw)
}
