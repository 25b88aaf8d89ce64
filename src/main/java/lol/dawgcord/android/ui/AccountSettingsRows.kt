package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

/**
 * The Account section's tappable rows (username, display name, email). Username and email open their inline
 * editor; display name opens the profile editor.
 */
@Composable
internal fun ColumnScope.AccountSettingsRows(
    me: User,
    vm: AppViewModel,
    email: String?,
    editing: MutableState<String?>,
) {
    // The keys "username" and "email" put in editing pick which inline editor opens.
    SettingsRow(t("Username"), value = me.username) { editing.value = "username" }
    RowDivider(16.dp)
    // Shows the username when globalName is null. Tapping pushes a route instead of setting
    // editing.
    SettingsRow(
        t("Display Name"),
        value = me.globalName ?: me.username,
        onClick = { vm.nav.push(Route.EditProfile(null)) },
    )
    RowDivider(16.dp)
    // A null email shows "None", but the row still opens the email editor.
    SettingsRow(t("Email"), value = email ?: t("None")) { editing.value = "email" }
}
