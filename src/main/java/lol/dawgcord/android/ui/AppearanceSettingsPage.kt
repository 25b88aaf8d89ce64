/*
 * Builds the Appearance settings page as four grouped sections: theme, zoom, display and DM
 * previews. The theme group is named after the first theme choice whose isSelected matches the
 * current spec, or gets an empty name. The zoom value is held in state that reads DC.fontScale
 * only once.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Appearance: theme and app icon, zoom, message density and DM previews. */
@Composable
fun AppearanceSettingsPage(vm: AppViewModel) {
    val p = DC.p
    val spec = DC.spec
    val zoom = remember { mutableFloatStateOf(DC.fontScale) }
    Page(t("Appearance"), onBack = { vm.nav.pop() }) {
        Group(title = t("Theme")) { AppearanceSettingsContent(spec, vm, themeChoices().firstOrNull { it.isSelected(spec) }?.name.orEmpty()) }
        Group(title = t("Zoom level")) { AppearanceSettingsColumn(vm, p, zoom) }
        Group(title = t("Display")) { AppearanceCompactRows(vm) }
        Group(title = t("DM List Message Previews")) { AppearanceDmPreviewRows(vm) }
    }
}
