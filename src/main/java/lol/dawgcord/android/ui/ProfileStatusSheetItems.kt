/*
 * Lists four presence options as SettingsRows, each with a status dot, a localized label and, for
 * the last two, an explanatory line. Tapping a row calls vm.setStatus and then hides the sheet by
 * setting vm.statusSheet to false.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/** Quick-status picker content — status options, each showing a dot + label + optional
 * description + checkmark when active. */
internal class ProfileStatusSheetItems(
    private val vm: AppViewModel,
    private val p: Palette,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val statuses = listOf(
            "online" to null,
            "idle" to null,
            "dnd" to t("You will not receive any desktop notifications."),
            "invisible" to t("You will not appear online, but will have full access to Dawgcord."),
        )
        // One string key drives the label, the dot, the set call and the check, so vm.myStatus
        // must hold one of these exact keys for a checkmark to show; any other value checks no
        // row.
        statuses.forEach { (s, desc) ->
            SettingsRow(
                title = statusLabel(s),
                description = desc,
                onClick = { vm.setStatus(s); vm.statusSheet = false },
                leading = { StatusDot(s, size = 18.dp, ringColor = p.card) },
                trailing = {
                    if (vm.myStatus == s) {
                        Icon(Icons.Filled.Check, null, tint = p.brandText)
                    }
                },
            )
        }
    }
}
