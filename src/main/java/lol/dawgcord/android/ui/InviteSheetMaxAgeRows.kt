/*
 * Renders a radio row for each fixed invite lifetime in seconds, bound to a caller-owned
 * MutableState<Int>. The row equal to the state shows as selected, and tapping a row stores its
 * value.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

internal class InviteSheetMaxAgeRows(
    private val maxAge: MutableState<Int>,
) {
    @Composable
    fun ColumnScope.Content() {
        listOf(1800, 3600, 21600, 43200, 86400, 604800, 0).forEach { secs ->
            val label = if (secs == 0) t("Never") else expiryLabel(secs)
            RadioRow(
                label = label,
                selected = maxAge.value == secs,
                onClick = remember(maxAge, secs) { { maxAge.value = secs } },
            )
        }
    }
}
