/*
 * Draws three radio rows for the spoiler reveal mode; a row is selected when vm.showSpoilers
 * equals its string, and picking it stores that string as the "showSpoilers" local preference.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

/** Spoiler reveal-mode radio buttons. */
@Composable
internal fun ColumnScope.ChatSettingsSpoilerRadios(vm: AppViewModel) {
    // Selection is plain string equality, so any other stored value leaves no row selected.
    RadioRow(t("On click"), vm.showSpoilers == "click", { vm.setLocalPref("showSpoilers", "click") })
    RadioRow(t("Always"), vm.showSpoilers == "always", { vm.setLocalPref("showSpoilers", "always") })
    RadioRow(t("On servers I moderate"), vm.showSpoilers == "moderated", { vm.setLocalPref("showSpoilers", "moderated") })
}
