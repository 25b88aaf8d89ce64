package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class KindChipItem(
    private val items: List<String>,
    private val kind: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val k = items[index]
        // Only the "orbs" kind gets a leading icon. The handler is remembered per state holder and
        // kind, so recomposition reuses it.
        Chip(
            shopKindLabel(k),
            currentKind(kind) == k,
            remember(kind, k) { KindToggle(k, kind) },
            leadingIcon = if (k == "orbs") Icons.Filled.AutoAwesome else null,
        )
    }
}
