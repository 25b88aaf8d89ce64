/*
 * Adds shop products to a lazy list with one list item per inner list, shown as a row of
 * equal-width product cards. Tapping a card writes its product into the caller's shared selection
 * state.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject

fun LazyListScope.ShopItemsContent(
    items: List<List<JsonObject>>,
    vm: AppViewModel,
    selectedDelegate: MutableState<JsonObject?>,
) {
    items(items) { row ->
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 5.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            for (product in row) {
                // The lambda is remembered per product, so recomposition passes ProductCard the
                // same onSelect instance unless the product changes.
                val onSelect = remember(product) { { selectedDelegate.value = product } }
                // A weight of 1f splits the row width evenly among the cards and any spacer.
                ProductCard(vm, product, Modifier.weight(1f), onSelect)
            }
            // Keeps a lone card at the same width as in a full row
            if (row.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
