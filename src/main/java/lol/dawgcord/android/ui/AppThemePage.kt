package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.BaseTheme
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.GradientPresets
import lol.dawgcord.android.ui.theme.ThemeResolver
import lol.dawgcord.android.ui.theme.ThemeSpec

/** The plain themes, then the gradient ones; each swatch shows the theme it applies. */
internal fun themeChoices(): List<ThemeChoice> {
    fun swatch(spec: ThemeSpec) = ThemeResolver.palette(spec).let { it.gradient ?: SolidColor(it.appBg) }
    val names = mapOf(BaseTheme.LIGHT to t("Light"), BaseTheme.ASH to t("Ash"), BaseTheme.DARK to t("Dark"), BaseTheme.ONYX to t("Onyx"))
    return BaseTheme.entries.map { b ->
        ThemeChoice(names.getValue(b), { it.setBaseTheme(b) }, { s -> !s.followSystem && s.presetId == null && s.custom == null && s.base == b }, swatch(ThemeSpec(base = b)))
    } + GradientPresets.all.map { g ->
        ThemeChoice(g.name, { it.setGradientTheme(g.id) }, { s -> s.presetId == g.id }, swatch(ThemeSpec(presetId = g.id)))
    }
}

/** Picks the app's theme: follow the device, a plain theme, or a gradient colour theme. */
@Composable
fun AppThemePage(vm: AppViewModel) {
    val p = DC.p
    val spec = DC.spec
    val all = themeChoices()
    val plain = all.take(BaseTheme.entries.size)
    val colors = all.drop(BaseTheme.entries.size)
    val selected = all.firstOrNull { it.isSelected(spec) } ?: all.first()
    Page(t("App Theme"), onBack = { vm.nav.pop() }) {
        Group(footer = t("Use light or dark to match your phone.")) {
            SwitchRow(t("Sync with device"), spec.followSystem, { on -> vm.setBaseTheme(if (on) BaseTheme.DARK else spec.base, on) })
        }
        Text(if (spec.followSystem) t("Automatic") else selected.name, Modifier.padding(vertical = 6.dp), color = p.header, fontSize = 16.sp)
        SectionLabel(t("App Theme"))
        LazyRow(contentPadding = PaddingValues(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(plain.size, AppThemeItemsKey({ it.name }, plain), itemContent = { idx -> AppThemeItemContent(plain, selected, p, vm)(this, idx) })
        }
        SectionLabel(t("Color Themes"))
        LazyRow(contentPadding = PaddingValues(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(colors.size, AppThemeItemsKey({ it.name }, colors), itemContent = { idx -> AppThemeItemContent(colors, selected, p, vm)(this, idx) })
        }
        Text(t("Gradient themes sync with Dawgcord on the web."), color = p.muted, fontSize = 12.sp)
    }
}
