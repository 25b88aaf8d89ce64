/*
 * Renders the appearance section of the settings screen inside a column: a switch for following
 * the device theme, a row that opens the theme chooser, and a row that opens the app icon picker.
 * Theme state comes from spec, the shown theme name from current, and every change or navigation
 * goes through vm.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.BaseTheme
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.ThemeSpec

@Composable
internal fun ColumnScope.AppearanceSettingsContent(
    spec: ThemeSpec,
    vm: AppViewModel,
    current: String,
) {
    // Switching on stores DARK as the base with following enabled, while switching off keeps
    // spec.base. The lambda is keyed on spec, so it never uses an outdated base.
    SwitchRow(
        label = t("Same as Device Theme"), checked = spec.followSystem,
        onCheckedChange = remember(vm, spec) {
            { on -> vm.setBaseTheme(if (on) BaseTheme.DARK else spec.base, on) }
        },
        hint = t("Match your device's light or dark mode."),
    )
    RowDivider(16.dp)
    // While the device theme is followed, the row shows "Automatic" instead of current.
    SettingsRow(
        title = t("Theme"),
        value = if (spec.followSystem) t("Automatic") else current,
        onClick = remember(vm) { { vm.nav.push(Route.Settings("theme")) } },
    )
    RowDivider(16.dp)
    val ctx = LocalContext.current
    val favoritesDepth = vm.nav.stack.size

    // Re-resolved whenever the navigation stack changes, e.g. after returning from the icon picker
    val variant = remember(favoritesDepth) { AppIcons.all.firstOrNull { it.id == AppIcons.current(ctx) } }
    // If no variant matches the current icon id, variant is null, and the row shows neither a
    // value nor trailing content.
    SettingsRow(
        title = t("App Icon"), 
        value = variant?.let { t(it.name) },
        trailing = variant?.let { { 
            Spacer(Modifier.width(8.dp))
            AppIconPreview(variant, 28.dp)
            // A null content description marks the arrow as decorative.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(22.dp), tint = DC.p.iconMuted) 
        } },
        onClick = remember(vm) { { vm.nav.push(Route.Settings("icon")) } },
    )
}
