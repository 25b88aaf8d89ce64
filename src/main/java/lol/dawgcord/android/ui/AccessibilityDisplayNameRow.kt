/*
 * Shows one switch whose state comes from DC.displayNameStyles; toggling it saves the new Boolean
 * under the local preference key displayNameStyles.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun ColumnScope.AccessibilityDisplayNameRow(vm: AppViewModel) {
    // remember(vm) reuses one callback lambda across recompositions until vm changes.
    SwitchRow(t("Display Name Styles"), DC.displayNameStyles,
        remember(vm) { { on: Boolean -> vm.setLocalPref("displayNameStyles", on) } })
}
