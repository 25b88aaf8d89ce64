/*
 * Draws three radio rows for the roleColorMode preference, selecting the row whose string matches
 * DC.roleColorMode and saving that string via vm.setLocalPref when tapped.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Role-color mode radios (names / dots / off). */
@Composable
fun ColumnScope.AccessibilityRoleColorRows(vm: AppViewModel) {
    // A value other than names, dots or off selects no row.
    RadioRow(t("Show role colors in names"),
        DC.roleColorMode == "names", remember(vm) { { vm.setLocalPref("roleColorMode", "names") } })
    RadioRow(t("Show role colors next to names"),
        DC.roleColorMode == "dots", remember(vm) { { vm.setLocalPref("roleColorMode", "dots") } })
    RadioRow(t("Don't show role colors"),
        DC.roleColorMode == "off", remember(vm) { { vm.setLocalPref("roleColorMode", "off") } })
}
