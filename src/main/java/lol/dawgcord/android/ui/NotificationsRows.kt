/*
 * Two switches save the notification preferences under fixed local preference keys.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.Sfx
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.NotificationsRows(vm: AppViewModel) {
    SwitchRow(t("Get notifications within Dawgcord"), vm.inAppNotifications, { vm.setLocalPref("inAppNotifications", it) })
    SwitchRow(t("Message sounds"), vm.messageSounds, { on ->
        vm.setLocalPref("messageSounds", on)
        // Only turning the switch on plays a sample message sound, and it plays after the
        // preference is saved.
        if (on) Sfx.message(DawgcordApp.instance)
    }, t("Play a sound for new messages in other channels and DMs while the app is open."))
}
