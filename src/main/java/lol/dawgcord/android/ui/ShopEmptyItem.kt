package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

@Composable
internal fun LazyItemScope.ShopEmptyItem() {
    // Null fills EmptyState's second parameter by position, between the named text and icon.
    EmptyState(text = t("No results found"), null, icon = Icons.Filled.AutoAwesome)
}
