/*
 * Shows two data-use switches bound to the privacy settings allowUsageStatistics and
 * allowPersonalization, both defaulting on, followed by a third switch that is always shown on and
 * disabled.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.i18n.t

@Composable
internal fun DataPrivacyUsageContent(vm: AppViewModel) {
    // Each handler is remembered per vm, so a new lambda is not built on every recomposition.
    SwitchRow(t("Use data to improve Dawgcord"), vm.settingBool("privacy", "allowUsageStatistics", true), remember(vm) { { vm.setSettingBool("privacy", "allowUsageStatistics", it) } })
    RowDivider(16.dp)
    SwitchRow(t("Use data to personalize my Dawgcord experience"), vm.settingBool("privacy", "allowPersonalization", true), remember(vm) { { vm.setSettingBool("privacy", "allowPersonalization", it) } })
    RowDivider(16.dp)
    // Always on and locked: the change handler does nothing
    SwitchRow(
        t("Use data to make Dawgcord work"), true, remember { { } },
        t("This one can't be turned off: without it nothing would reach you."),
        enabled = false
    )
}
