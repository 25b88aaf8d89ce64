/*
 * Shows a settings row labelled from the current slowmode value; for managers a tap sets picker to
 * "slow", otherwise onClick is null.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.SlowmodeRow(
    canManage: Boolean,
    slow: MutableState<Int>,
    picker: MutableState<String>,
) {
    SettingsRow(t("Slowmode"), value = slowmodeLabel(slow.value),
        onClick = if (canManage) { { picker.value = "slow" } } else null)
}
