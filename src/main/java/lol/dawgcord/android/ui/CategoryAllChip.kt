/*
 * Renders the chip that clears the shared category selection; it shows as selected while no
 * category is chosen.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

internal class CategoryAllChip(private val category: MutableState<Int?>) {
    @Composable operator fun invoke(item: LazyItemScope) {
        Chip(t("All"), category.value == null) { category.value = null }
    }
}
