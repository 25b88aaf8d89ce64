/*
 * Shows the private-thread switch in the create-thread sheet; its checked state lives in the
 * caller's MutableState, not in this row.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.CreateThreadSheetPrivateRow(privateDelegate: MutableState<Boolean>) {
    // Reads and writes of isPrivate go straight to the passed state, so toggling updates the
    // caller.
    var isPrivate by privateDelegate
    SwitchRow(
        title = t("Private Thread"),
        checked = isPrivate,
        onCheckedChange = { isPrivate = it },
        description = t("Only people you invite and moderators can see it."),
        icon = Icons.Filled.Lock,
    )
}
