package lol.dawgcord.android.ui

import androidx.compose.runtime.mutableStateMapOf
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str

// Cosmetic sku resolution for the profile preview: profile effects (type 1) and avatar
// decorations / frames (type 3). The shop is walked and indexed by sku_id; the owned-collectibles
// list is fetched only when a frame isn't found in the shop.
object ProfileEffects {
    private val configs = mutableStateMapOf<String, JsonObject>()   // effect config by sku_id
    private val frames = mutableStateMapOf<String, JsonObject>()    // collectible config by sku_id
    private var loaded = false
    private var ownedLoaded = false

    private suspend fun loadShop(vm: AppViewModel) {
        if (loaded) return
        // The flag is set before the fetch, so the shop is walked at most once and a failed fetch
        // is never retried.
        loaded = true
        val shop = ShopCache.shop ?: runCatching { vm.rest.shop() }.getOrNull()
            ?.also { ShopCache.shop = it }
        shop?.let { collect(it) }
    }

    // Recursively walks the JSON tree, indexing every effect and frame config it finds.
    private fun collect(o: Any?) {
        when (o) {
            is JsonObject -> {
                // An object is indexed only when it has a sku_id and the matching array. A later
                // object with the same sku_id replaces the earlier one.
                if (int_(o, "type") == 1 && arr(o, "effects") != null) str(o, "sku_id")?.let { configs[it] = o }
                if (int_(o, "type") == 3 && arr(o, "layers") != null) str(o, "sku_id")?.let { frames[it] = o }
                // The walk goes on inside matched objects too, so nested configs are indexed.
                for (v in o.values) collect(v)
            }
            is JsonArray -> for (v in o) collect(v)
            else -> {}
        }
    }

    /** Effect config for an effects cosmetic, resolved from the shop. */
    suspend fun get(vm: AppViewModel, sku: String): JsonObject? {
        configs[sku]?.let { return it }
        loadShop(vm); return configs[sku]
    }

    /** Avatar-decoration (frame) config for a collectible sku — shop first, then the
     *  owned-collectibles list for frames not in the current shop. */
    suspend fun frame(vm: AppViewModel, sku: String): JsonObject? {
        frames[sku]?.let { return it }
        loadShop(vm); frames[sku]?.let { return it }
        if (!ownedLoaded) {
            // The owned list is walked at most once, on the first frame missing from the shop.
            // Later misses return null without another load.
            ownedLoaded = true
            OwnedCollectibles.load(vm)
            OwnedCollectibles.list?.forEach { collect(it) }
        }
        return frames[sku]
    }

    /** Cache a displayed cosmetic's own config so its preview resolves without a fetch. */
    fun keep(o: JsonObject) { collect(o) }
}
