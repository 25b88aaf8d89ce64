/*
 * Holds the user's purchases as Compose state, fetched once through vm.rest.purchases and reused
 * until a forced reload. A successful fetch also refreshes ShopCache.owned with the set of
 * purchased sku_id values; a failed fetch leaves both unchanged.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.str

object OwnedCollectibles {
    var list by mutableStateOf<List<JsonObject>?>(null); private set

    suspend fun load(vm: AppViewModel, force: Boolean = false) {
        if (list != null && !force) return
        runCatching { vm.rest.purchases() }.onSuccess {
            list = it
            ShopCache.owned = it.mapNotNull { p -> p.str("sku_id") }.toSet()
        }
    }

    /**
     * A purchase matches on its own type or on any entry from items(). Before the first load this
     * returns an empty list.
     */
    fun ofType(type: Int): List<JsonObject> = (list ?: emptyList()).filter { p ->
        p.int("type") == type || p.items().any { it.int("type") == type }
    }
}
