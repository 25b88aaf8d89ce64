/*
 * Renders the chip for one indexed id and name pair, selected when the shared category equals its
 * id.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class CategoryChipItem(
    private val items: List<Pair<Int, String>>,
    private val categoryState: MutableState<Int?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val (id, name) = items[index]
        // Remembered per state and id, so recomposition reuses the same click handler.
        val onClick = remember(categoryState, id) { CategoryToggle(id, categoryState) }
        Chip(name, categoryState.value == id, onClick)
    }
}
