/*
 * Fills one lazy-list item with a horizontally scrolling row of product cards, using 12dp side
 * padding, 10dp between cards and 10dp of space below. Its item builder is remembered against the
 * product list and view model. Each index is drawn by a new ProductItemContent, which shares the
 * selected-product state.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str

/** Horizontal product row (only its visible items compose). */
internal class ProductRowItem(
    private val products: List<JsonObject>,
    private val vm: AppViewModel,
    private val selected: MutableState<JsonObject?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Because content is remembered on products and vm, LazyRow gets the same builder lambda
        // across recompositions until either of them changes.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.padding(bottom = 10.dp),
            content = remember(products, vm) {
                {
                    // count is products.size, so every index passed to the key, type and content
                    // callbacks lies inside products.
                    items(
                        count = products.size,
                        // Products are keyed by their SKU id.
                        key = GifGridKey({ str(it as JsonObject, "sku_id") ?: "" }, products),
                        contentType = GifGridContentType(GifGridNoKey, products),
                        itemContent = { idx -> ProductItemContent(products, vm, selected)(this, idx) },
                    )
                }
            },
        )
    }
}
