/*
 * Draws the "None" tile of a cosmetic picker grid as a composable grid item. The tile is
 * highlighted when no SKU is current. Tapping it calls cosmeticPickerApply with a null SKU, along
 * with the shared busy flag, guild, type and dismiss callback.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

private class CosmeticPickerItem(
    private val currentSku: String?,
    private val vm: AppViewModel,
    private val guildId: String,
    private val type: Int,
    private val onDismiss: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val p: Palette,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
    ) {
        // The tap lambda is remembered with vm, guildId, type and onDismiss as keys, so it is
        // rebuilt only when one of those changes.
        PickerCell(currentSku == null, t("None"), vm.run { remember(vm, guildId, type, onDismiss) { { cosmeticPickerApply(vm, busyState,guildId, type, onDismiss, null) } } }) {
            Icon(Icons.Filled.Block, null, Modifier.size(36.dp), p.iconMuted)
        }
    }
}
