/*
 * Renders the "Owned" category chip with an inventory icon; it shows as selected when the category
 * equals "owned", and tapping it sets that value.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import lol.dawgcord.android.i18n.t

@Composable
internal fun LazyItemScope.OwnedChip(category: MutableState<String?>) {
    Chip(t("Owned"), category.value == "owned", { category.value = "owned" }, icon = Icons.Filled.Inventory2)
}
