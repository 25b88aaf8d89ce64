package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str

private class ItemContentLambda(
    private val list: List<Any?>,
    private val currentSku: String?,
    private val vm: AppViewModel,
    private val guildId: String,
    private val type: Int,
    private val onDismiss: () -> Unit,
    private val busyState: MutableState<Boolean>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Every list entry must be a JsonObject, or this cast throws.
        val item = list[index] as JsonObject
        // Selected when the SKU of the item of this type, the product's own
        // sku_id, or `asset:<asset>` matches the current SKU. The SKU this
        // tile applies on tap is the item's one, falling back to the product's.
        val itemsArr = items(item)
        // Uses the sku_id of the first item of this type. If there is no such item, or it has no
        // sku_id, the product's own sku_id is used, which may also be null.
        val sku = itemsArr.firstOrNull { int_(it, "type") == type }
            ?.let { str(it, "sku_id") }
            ?: str(item, "sku_id")
        val asset = items(item).firstOrNull({ int_(it, "type") == type })?.let { str(it, "asset") }
        val selected = sku == currentSku ||
            str(item, "sku_id") == currentSku ||
            (asset != null && "asset:$asset" == currentSku)
        // sku is a remember key because each tile applies its own SKU.
        PickerCell(selected, str(item, "name") ?: "", vm.run { remember(vm, guildId, type, onDismiss, sku) { { cosmeticPickerApply(vm, busyState,guildId, type, onDismiss, sku) } } }) {
            CollectibleThumb(vm, item, type, 72.dp)
        }
    }
}
