package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str

/** One chip of the scrolling category chip list. */
class CategoryChipItem(
    private val items: List<JsonObject>,
    private val category: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // A chip without sku_id gets a null sku, and Kotlin's == treats that as equal to a null
        // current category. The click handler is remembered per state holder and sku.
        val sku = str(c, "sku_id")
        Chip(
            str(c, "name") ?: "",
            currentCategory(category) == sku,
            remember(category, sku) { CategorySelect(sku, category) },
        )
    }
}

private fun currentCategory(category: MutableState<String?>): String? = category.value

// Picks a shop category by sku; tapping the selected one clears it back to all.
private class CategoryClick(private val sku: String?, private val category: MutableState<String?>) : () -> Unit {
    override fun invoke() { category.value = if (category.value == sku) null else sku }
}
