/*
 * Shows a radio list of auto-clear durations for a custom status and writes the chosen one, in
 * milliseconds or null for never, into a shared state that the save button reads at click time.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

internal class SetStatusScreenClearOptions(
    private val clearAfterState: MutableState<Long?>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Values are milliseconds, e.g. 30 × 60 × 1000 = 1_800_000; "Today" is a fixed 24 hours.
        val options =
            listOf(
                null to t("Don't clear"),
                1_800_000L to t("30 minutes"),
                3_600_000L to t("1 hour"),
                14_400_000L to t("4 hours"),
                86_400_000L to t("Today"),
            )
        // Each row is selected when the state equals its value, so null marks "Don't clear".
        options.forEach { (value, label) ->
            val selected = clearAfterState.value == value
            val onClick = remember(value) { { clearAfterState.value = value } }
            RadioRow(label, selected, onClick)
        }
    }
}
