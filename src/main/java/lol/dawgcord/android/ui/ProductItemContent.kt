/*
 * Draws the product at a lazy-list index as a ProductCard with a fixed width of 156dp. Each card
 * gets the shared view model and a click handler built from that product and the selected-product
 * state.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject

class ProductItemContent(
    private val items: List<JsonObject>,
    private val vm: AppViewModel,
    private val selected: MutableState<JsonObject?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        // The click handler is remembered with the product as its key, so recompositions reuse the
        // same instance until that index holds a different JsonObject.
        ProductCard(
            vm = vm,
            p = p,
            modifier = Modifier.width(156.dp),
            onClick = remember(p) { ProductSelect(p, selected) },
        )
    }
}
