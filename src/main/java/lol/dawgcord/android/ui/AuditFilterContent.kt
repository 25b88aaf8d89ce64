/*
 * Renders a pick list of audit-log action filters inside a column. One row clears the filter, then
 * one row per entry of auditFilterActions sets actionFilter to that action's integer type. Every
 * row also sets picking to null after writing actionFilter.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.AuditFilterContent(
    actionFilter: MutableState<Int?>,
    picking: MutableState<String?>,
    p: Palette
) {
    SettingsRow(
        title = t("All Actions"),
        icon = Icons.Filled.History,
        red = false,
        onClick = {
            actionFilter.value = null
            picking.value = null
        }
    )
    for (type in auditFilterActions) {
        // Each entry is converted with toInt so it can be compared against the Int? held in
        // actionFilter and passed to the audit helpers.
        val ty = type.toInt()
        // Only the first character is upper-cased, so a label "ban" becomes "Ban".
        val name = auditText(ty).replaceFirstChar { it.uppercase() }
        SettingsRow(
            title = name,
            icon = auditIcon(ty),
            iconBg = auditColor(ty),
            red = false,
            // Only the currently selected action shows a check mark
            trailing = if (actionFilter.value == ty) {
                { Icon(Icons.Filled.Check, contentDescription = null, tint = p.brandText) }
            } else {
                null
            },
            onClick = {
                actionFilter.value = ty
                picking.value = null
            }
        )
    }
}
