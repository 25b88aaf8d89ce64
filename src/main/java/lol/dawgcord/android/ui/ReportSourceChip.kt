/*
 * Draws the filter chip at one index of a list of key and label pairs. The chip is selected when
 * sourceState equals its key, and only the key "ai" gets the robot icon.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ReportSourceChip(
    private val items: List<Pair<String, String>>,
    private val sourceState: MutableState<String>,
) {
    @Composable
    fun invoke(
        it: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or this throws.
        val (key, label) = items[index]
        Chip(
            label = label,
            selected = sourceState.value == key,
            onClick = remember(sourceState, key) { AdminUsersFilterAction(key, sourceState) },
            icon = if (key == "ai") Icons.Filled.SmartToy else null,
        )
    }
}

// Selects a report source filter.
private class AdminReportsSourceSelect(private val source: String, private val state: MutableState<String>) : () -> Unit {
    override fun invoke() { state.value = source }
}
