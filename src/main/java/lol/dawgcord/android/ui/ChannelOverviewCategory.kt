/*
 * Shows a channel's parent category as a settings row. A tap, allowed only when canManage is true,
 * sets the shared picker to "parent".
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import lol.dawgcord.android.i18n.t

@Composable
fun ChannelOverviewCategory(
    vm: AppViewModel,
    canManage: Boolean,
    parent: MutableState<String?>,
    picker: MutableState<String?>) {
    SettingsRow(
        title = t("Category"),
        value = vm.channelById(parent.value)?.name ?: t("No Category"),
        onClick = if (canManage) ({ picker.value = "parent" }) else null)
}
