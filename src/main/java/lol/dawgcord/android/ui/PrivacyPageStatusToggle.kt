/*
 * Shows one switch bound directly to the showCurrentGame boolean in the status settings section,
 * with no inversion.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

class PrivacyPageStatusToggle(
    private val vm: AppViewModel,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        // An unset value reads as true, so the switch starts on until the setting is stored.
        SwitchRow(
            checked = vm.settingBool("status", "showCurrentGame", true),
            onCheckedChange = { setOn -> vm.setSettingBool("status", "showCurrentGame", setOn) },
            label = t("Display current activity as a status message"),
        )
    }
}
