/*
 * Shows a fixed set of afk timeouts, in seconds, as radio rows. Picking one stores it in
 * afkTimeout and then resets picker to null.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Expiry picker list for afk-timeout. */
internal class OverviewExpiryPickerContent(
    private val afkTimeout: MutableState<Int>,
    private val picker: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Only these five values from 60 to 3600 are offered. A stored timeout of any other value
        // leaves no row selected.
        listOf(60, 300, 900, 1800, 3600).forEach { sec ->
            RadioRow(
                label = expiryLabel(sec),
                selected = afkTimeout.value == sec,
                onClick = remember(afkTimeout, sec) {
                    {
                        afkTimeout.value = sec
                        picker.value = null
                    }
                },
            )
        }
    }
}
