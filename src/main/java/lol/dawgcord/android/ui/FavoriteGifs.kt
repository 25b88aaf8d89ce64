package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

/** Favorite GIFs from the frecency settings (`favoriteGifs`), kept as a
 *  single shared list. */
object FavoriteGifs {
    var list by mutableStateOf(emptyList<FavoriteGif>())
        private set

    var loaded by mutableStateOf(false)
        private set

    private val lock = Mutex()

    /** Parse the settings `favoriteGifs.gifs` map (URL -> {src, format,
     * width, height, order}) into a flat list sorted newest-first
     * (descending `order`). Shared by both [load] (reads) and
     * [toggle] (read-modify-write) so the shape is only decoded in
     * one place. Returns an empty list when there are no favorites. */
    private fun parse(settings: JsonObject?): List<FavoriteGif> {
        val fav = settings?.obj("favoriteGifs") ?: return emptyList<FavoriteGif>()
        val gifs = fav.obj("gifs") ?: return emptyList<FavoriteGif>()
        return gifs.mapNotNull { (url, v) ->
            val e = v as? JsonObject ?: return@mapNotNull null
            FavoriteGif(
                url = url,
                src = e.str("src") ?: url,
                width = e.int_("width") ?: 1,
                height = e.int_("height") ?: 1,
                order = e.int_("order") ?: 0,
                video = e.str("format")?.contains("VIDEO") == true,
            )
        }.sortedByDescending { it.order }
    }

    /** rest.frecencyJson() -> favoriteGifs.gifs {url: {src, format,
     * width, height, order}} -> flat list sorted newest-first. No-op if
     * frecency can't be fetched. */
    suspend fun load(vm: AppViewModel) {
        // On failure both list and loaded stay as they were.
        runCatching { vm.rest.frecencyJson() }.onSuccess { v ->
            list = parse(v)
            loaded = true
        }
    }

    fun isFavorite(url: String) = list.any { it.url == url }

    /** Optimistic update, then GET->parse->patch the same `favoriteGifs.gifs`
     * map under a lock. New entries get order = max(existing)+1 so
     * they sort to the front. On failure the previous list is restored. */
    fun toggle(vm: AppViewModel, url: String, src: String, width: Int, height: Int) {
        val wasFav = isFavorite(url)
        val snapshot = list
        list = if (!wasFav) {
            // Orders 3 and 7 give the new entry 8; an empty list gives 1.
            val maxOrder = list.maxOfOrNull { it.order } ?: 0
            // Locally added entries are marked as video only by the ".mp4" extension of src.
            listOf(FavoriteGif(url, src, width, height, maxOrder + 1, video = src.endsWith(".mp4"))) + list
        } else {
            list.filter { it.url != url }
        }
        val added = if (!wasFav) list.first { it.url == url } else null
        vm.launch {
            // The lock serializes the GET-modify-PATCH sequence, so two quick toggles cannot both
            // start from the same server map and overwrite each other's change.
            lock.withLock {
                runCatching {
                    // start from the server's current favorites, apply add/remove
                    val map = parse(vm.rest.frecencyJson()).associateBy { it.url }.toMutableMap()
                    // Reuses the entry inserted optimistically above, keeping its computed order.
                    if (added != null) map[url] = added else map.remove(url)
                    val patch: JsonObject = buildJsonObject {
                        putJsonObject("favoriteGifs") {
                            putJsonObject("gifs") {
                                for (entry in map.values) {
                                    putJsonObject(entry.url) {
                                        put("format", if (entry.video) "GIF_TYPE_VIDEO" else "GIF_TYPE_IMAGE")
                                        put("src", entry.src); put("width", entry.width)
                                        put("height", entry.height); put("order", entry.order)
                                    }
                                }
                            }
                            put("hideTooltip", JsonPrimitive(true))
                        }
                    }
                    val res = vm.rest.patchFrecencyJson(patch)
                    // re-parse from the response so the next toggle starts from
                    // the server's truth, not our possibly-stale local list
                    val updated = parse(res)
                    // if the response has no favorites, keep what we sent
                    list = if (updated.isEmpty()) map.values.sortedByDescending { it.order } else updated
                }.onFailure {
                    // Rolls back to the list as it was just before this toggle's optimistic
                    // change.
                    list = snapshot
                    vm.toast = t("Couldn't save your favorites: %s", it.message ?: "")
                }
            }
        }
        // Shown right away, before the save finishes; a failure toast replaces it later.
        vm.toast = if (!wasFav) t("Added to Favorites") else t("Removed from Favorites")
    }
}
