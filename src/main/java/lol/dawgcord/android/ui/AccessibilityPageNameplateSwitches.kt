/*
 * Shows two switch rows whose checked state comes from DC and whose toggles save the new value
 * through vm.setLocalPref.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

internal class AccessibilityPageNameplateSwitches(private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // remember(vm) keeps each callback the same object until vm changes.
        SwitchRow(t("Animate my Nameplate"), DC.animateNameplate, remember(vm) { { v: Boolean -> vm.setLocalPref("animateNameplate", v) } })
        SwitchRow(t("Animate my Avatar Decoration"), DC.animateYouDecoration, remember(vm) { { v: Boolean -> vm.setLocalPref("animateYouDecoration", v) } })
    }
}
