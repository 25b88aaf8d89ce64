/*
 * Shows two switches in a role editor column, each reading and writing a MutableState that the
 * caller owns. Toggling only changes that state, and the caller decides when to save it.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.RoleEditorSwitchRows(
    hoistState: MutableState<Boolean>,
    editable: Boolean,
    mentionableState: MutableState<Boolean>,
) {
    SwitchRow(
        title = t("Display role members separately from online members"),
        checked = hoistState.value,
        onCheckedChange = remember(hoistState) { { it: Boolean -> hoistState.value = it } },
        enabled = editable,
    )
    // Both switches follow the same editable flag, so while it is false they stay visible but
    // cannot be toggled.
    SwitchRow(
        title = t("Allow anyone to @mention this role"),
        subtitle = t("Members with \"Mention @everyone, @here, and All Roles\" permission will always be able to ping this role."),
        checked = mentionableState.value,
        onCheckedChange = remember(mentionableState) { { it: Boolean -> mentionableState.value = it } },
        enabled = editable,
    )
}
