/*
 * Lays out three privacy switches, each reading its value from vm.settingBool by section and key
 * with a fallback default and writing changes back through vm.setSettingBool under the same pair.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.i18n.t

@Composable
internal fun DataPrivacyActivityContent(vm: AppViewModel) {
    SwitchRow(
        t("Share my activity"), vm.settingBool("status", "showCurrentGame", true),
        remember(vm) { { vm.setSettingBool("status", "showCurrentGame", it) } },
        t("Share the games and music you're playing as your status.")
    )
    RowDivider(16.dp)
    // Defaults differ: contact discovery starts off (false), while the other two switches start
    // on.
    SwitchRow(
        t("Let others add you by your phone's contacts"), vm.settingBool("privacy", "contactSyncEnabled", false),
        remember(vm) { { vm.setSettingBool("privacy", "contactSyncEnabled", it) } },
        t("Dawgcord never reads your contacts on this phone; this only says whether people who have your number can find you.")
    )
    RowDivider(16.dp)
    // Has no subtitle, unlike the two rows above.
    SwitchRow(
        t("Show when you last read a message"), vm.settingBool("privacy", "readReceiptsEnabled", true),
        remember(vm) { { vm.setSettingBool("privacy", "readReceiptsEnabled", it) } }
    )
}
