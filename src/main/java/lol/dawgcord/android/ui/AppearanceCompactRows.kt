package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** The "Compact Mode" toggle + its help line, and "Show Role Colors in Names". */
@Composable
internal fun ColumnScope.AppearanceCompactRows(vm: AppViewModel) {
    // The switch shows `DC.compact` but writes the "compact" local pref, so that key has to be the
    // one `DC.compact` follows.
    SwitchRow(
        t("Compact Mode"),
        DC.compact,
        { vm.setLocalPref("compact", it) },
        t("Fit more messages on screen."),
    )
    RowDivider(16.dp)
    SwitchRow(t("Show Role Colors in Names"), DC.roleColors, { vm.setLocalPref("roleColors", it) })
}
