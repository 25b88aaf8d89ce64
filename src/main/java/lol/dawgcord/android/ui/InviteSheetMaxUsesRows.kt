/*
 * Renders a radio row for each fixed invite use cap, bound to a caller-owned MutableState<Int>.
 * The row equal to the state shows as selected, and tapping a row stores its count.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t

internal class InviteSheetMaxUsesRows(
    private val maxUses: MutableState<Int>,
) {
    @Composable
    fun ColumnScope.Content() {
        listOf(0, 1, 5, 10, 25, 50, 100).forEach { n ->
            val label = if (n == 0) t("No limit") else plural(n, "%d use", "%d uses")
            RadioRow(
                label = label,
                selected = maxUses.value == n,
                onClick = remember(maxUses, n) { { maxUses.value = n } },
            )
        }
    }
}
