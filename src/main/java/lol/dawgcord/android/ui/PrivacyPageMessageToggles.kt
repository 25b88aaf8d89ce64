/*
 * Shows two direct-message switches, each bound to a boolean in the privacy settings section
 * through the view model. Both settings default to false when unset, so both switches start on.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

class PrivacyPageMessageToggles(
    private val vm: AppViewModel,
) {

    // The stored settings are "restricted" flags, so the switches show their inverse.
    @Composable
    operator fun ColumnScope.invoke() {
        // Switching on stores false for defaultGuildsRestricted, and switching off stores true.
        SwitchRow(
            checked = !vm.settingBool("privacy", "defaultGuildsRestricted", false),
            onCheckedChange = { setOn -> vm.setSettingBool("privacy", "defaultGuildsRestricted", !setOn) },
            label = t("Allow DMs from other members in servers"),
        )
        // The same inversion applies to the message-request setting.
        SwitchRow(
            checked = !vm.settingBool("privacy", "defaultMessageRequestRestricted", false),
            onCheckedChange = { setOn -> vm.setSettingBool("privacy", "defaultMessageRequestRestricted", !setOn) },
            label = t("Enable message requests from server members you may not know"),
        )
    }
}
