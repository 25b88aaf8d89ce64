/*
 * Lists one radio row per entry in slowmodes. Selecting a row stores its seconds value in
 * slowState and clears pickerState.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SlowmodeRows(
    private val slowState: MutableState<Int>,
    private val pickerState: MutableState<String?>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Selection needs exact equality, so a current slowState value that is not in slowmodes
        // leaves no row selected.
        slowmodes.forEach { sec ->
            RadioRow(
                label = slowmodeLabel(sec),
                selected = slowState.value == sec,
                onSelect = {
                    slowState.value = sec
                    pickerState.value = null
                },
            )
        }
    }
}
