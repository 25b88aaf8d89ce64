package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.bool

object ConnectionTypesCache {
    var enabled: Set<String>? = null
        private set

    /**
     * A failed fetch returns null and is not cached, so the next call retries; only success is
     * kept.
     */
    suspend fun load(vm: AppViewModel): Set<String>? {
        enabled?.let { return it }
        val data = runCatching { vm.rest.connectionTypes() }.getOrNull() ?: return null
        val result = data.entries
            .filter { (_, entry) -> entry is JsonObject && entry.bool("enabled") == true }
            .map { it.key }
            .toSet()
        enabled = result
        return result
    }
}
