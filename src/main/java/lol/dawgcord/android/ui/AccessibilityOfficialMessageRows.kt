/*
 * Draws four radio rows for the officialMessages preference: a row is selected when
 * DC.officialMessages equals its string, and tapping it stores that string through
 * vm.setLocalPref.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Official message style radios. */
@Composable
fun ColumnScope.AccessibilityOfficialMessageRows(vm: AppViewModel) {
    // Each callback is remembered per vm, so recomposition keeps the same lambda; any other string
    // in DC.officialMessages leaves no row selected.
    RadioRow(t("Default"), DC.officialMessages == "default",
        remember(vm) { { vm.setLocalPref("officialMessages", "default") } })
    RadioRow(t("No text color"), DC.officialMessages == "noText",
        remember(vm) { { vm.setLocalPref("officialMessages", "noText") } })
    RadioRow(t("No background color"), DC.officialMessages == "noBackground",
        remember(vm) { { vm.setLocalPref("officialMessages", "noBackground") } })
    RadioRow(t("No styling"), DC.officialMessages == "none",
        remember(vm) { { vm.setLocalPref("officialMessages", "none") } })
}
