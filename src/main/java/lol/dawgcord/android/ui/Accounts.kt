/*
 * Adds account management to AppViewModel and a Compose sheet that drives it: saved accounts come
 * from store.accounts, and switching, adding or removing all act on the live session through
 * resetSession, start or logout. The sheet appears only while AccountUi.switcher is true, and
 * every close path sets it false. Switching checks the saved token against the server before
 * tearing down the current session. The sheet keeps its own snapshot of the account list and
 * rereads it only after a removal.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.AccountStore
import lol.dawgcord.android.data.ApiException
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Saved accounts on this device; empty if the store can't be read. */
fun AppViewModel.savedAccounts(): List<AccountStore.Account> =
    runCatching { store.accounts.all() }.getOrDefault(emptyList())

/** Switch to a saved account in place. */
fun AppViewModel.switchAccount(userId: String) {
    // Picking the account already signed in does nothing, and a userId with no saved account
    // returns silently.
    if (userId == me?.id) return
    val account = savedAccounts().firstOrNull { it.userId == userId } ?: return
    viewModelScope.launch {
        // Check the stored session before tearing anything down, so a dead one never leaves
        // the app half-reset on an account it can't load.
        val probe = runCatching { RestClient(DawgcordApp.http).apply { token = account.token }.meRaw() }
        // A 401 means the saved token is dead, so that account is forgotten. Any other error is
        // only reported. In both cases the current session is left untouched.
        probe.exceptionOrNull()?.let { e ->
            if (e is ApiException && e.status == 401) {
                // If forgetting fails, the failure is swallowed and the sign-out toast is still
                // shown.
                runCatching { store.accounts.forget(userId) }
                toast = t("That account was signed out. Log in to it again.")
            } else toast = t("Couldn't switch accounts: %s", errorText(e))
            return@launch
        }
        // Plain resetSession, NOT logout: the outgoing account stays signed in on the device.
        resetSession(false)
        // The order is: reset the old session, save the new token, then start with it. This makes
        // the stored token match the session being loaded.
        store.token = account.token
        start(account.token)
        // Falls back to username when globalName is null, the same rule the rows use for their
        // title.
        toast = t("Switched to %s", account.globalName ?: account.username)
    }
}

/** Add another account without logging out: drop the live session. */
fun AppViewModel.addAccount() {
    // Limit of 5 saved accounts. savedAccounts() returns an empty list when the store can't be
    // read, so an unreadable store never blocks adding.
    if (savedAccounts().size >= 5) {
        toast = t("You can have up to %d accounts on this phone.", 5)
        return
    }
    // Plain resetSession, NOT logout: the current account must stay signed in.
    resetSession(false)
}

/** Sign an account out and forget it. */
fun AppViewModel.removeAccount(userId: String) {
    // Removing the signed-in account goes through a full logout instead of the forget-and-revoke
    // path below.
    if (userId == me?.id) {
        logout()
        return
    }
    val account = savedAccounts().firstOrNull { it.userId == userId } ?: return
    // The account is forgotten locally first. Server logout with that account's own token then
    // runs in the background, and its result isn't checked here.
    runCatching { store.accounts.forget(userId) }
    viewModelScope.launch { rest.logoutWith(account.token) }
}

/** The reusable account switcher sheet. */
@Composable
fun AccountSwitcherSheet(vm: AppViewModel) {
    // Visibility lives in AccountUi.switcher, not in this composable, so any screen can open the
    // sheet by setting the flag.
    if (!AccountUi.switcher) return
    val p = DC.p
    // Read once when the sheet enters composition. Only the log-out confirmation refreshes it, so
    // the row disappears right away.
    var accounts by remember { mutableStateOf(vm.savedAccounts()) }
    // remember keeps the same close lambda across recompositions.
    val close = remember { { AccountUi.switcher = false } }
    DSheet(onDismiss = close) {
        Text(
            t("Switch Accounts"),
            color = p.header,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        Text(
            t("Accounts stay signed in on this phone, protected by its secure hardware."),
            color = p.muted,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        Group(Modifier.padding(16.dp)) {
            accounts.forEach { a ->
                val isCurrent = a.userId == vm.me?.id
                // onPick closes the sheet before switching, so it is gone while the probe runs.
                AccountRow(
                    vm = vm,
                    a = a,
                    isCurrent = isCurrent,
                    onPick = { close(); vm.switchAccount(a.userId) },
                    onLogOut = { confirm(vm, t("Log out of %s?", a.globalName ?: a.username),
                        t("It will be removed from this phone."), t("Log Out")) { vm.removeAccount(a.userId); accounts = vm.savedAccounts() } },
                )
            }
            // Closes the sheet first, then drops the live session, which leaves saved accounts
            // intact.
            SettingsRow(t("Add an Account"), icon = Icons.Filled.PersonAdd) {
                close()
                vm.addAccount()
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
fun AccountRow(vm: AppViewModel, a: AccountStore.Account, isCurrent: Boolean, onPick: () -> Unit, onLogOut: (() -> Unit)?) {
    val p = DC.p
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onPick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // For example, userId "1" with avatar hash "abc" gives cdn + "/avatars/1/abc.png?size=96".
        // A null avatar uses defaultAvatar(userId).
        Avatar(a.avatar?.let { vm.endpoints.cdn + "/avatars/${a.userId}/$it.png?size=96" }
            ?: vm.endpoints.defaultAvatar(a.userId), a.username, 40.dp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes the remaining width, which pushes the trailing icon to the row's end.
        Column(Modifier.weight(1f)) {
            Text(a.globalName ?: a.username, color = p.header, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(a.username, color = p.muted, fontSize = 13.sp)
        }
        when {
            // The current account shows a check and no log-out button, even when onLogOut is
            // given. A null onLogOut shows nothing.
            isCurrent -> Icon(Icons.Filled.Check, t("Current account"), Modifier.size(22.dp), tint = p.brand)
            onLogOut != null -> Icon(
                Icons.Filled.Close, t("Log Out"),
                Modifier.size(36.dp).clip(CircleShape).clickable(onClick = onLogOut).padding(8.dp),
                tint = p.iconMuted,
            )
        }
    }
}
