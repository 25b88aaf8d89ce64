/*
 * Shows one Reduced Motion toggle that passes DC.reduceMotion to SwitchRow and stores each change
 * as local pref "reduceMotion".
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun ColumnScope.ReduceMotionSettingsContent(vm: AppViewModel) {
    SwitchRow(
        t("Reduced Motion"),
        DC.reduceMotion
    ) { vm.setLocalPref("reduceMotion", it) }
}
