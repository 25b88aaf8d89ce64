/*
 * Renders the "All" category chip, shown as selected while no category is chosen; tapping it
 * clears the category to null.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import lol.dawgcord.android.i18n.t

@Composable
internal fun LazyItemScope.AllChip(category: MutableState<String?>) {
    Chip(t("All"), category.value == null, { category.value = null })
}
