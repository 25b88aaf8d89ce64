/*
 * A screen where the user types an invite link or code and joins it. The typed text survives
 * configuration changes. An invite waiting on the view model is copied into the field once, then
 * cleared. inviteCode derives the code from the text to drive the preview card and the button
 * state, while joining sends the raw text.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Joins a server or group by invite link or code; an invite link opened from outside fills it in. */
@Composable
fun JoinServerScreen(vm: AppViewModel) {
    val p = DC.p
    var input by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Keyed on pendingInvite, so it runs again whenever that changes; clearing it to null reruns
    // the effect with nothing to do.
    LaunchedEffect(vm.pendingInvite) { vm.pendingInvite?.let { input = it; vm.pendingInvite = null } }
    val code = inviteCode(input)
    Page(t("Join a Server"), onBack = { vm.nav.pop() }) {
        Text(t("Enter an invite below to join an existing server."), color = p.muted, fontSize = 15.sp)
        Group(title = t("Invite Link"), footer = t("Invites should look like hTKzmak, %s/invite/hTKzmak", vm.endpoints.web.substringAfter("://"))) {
            // Each edit is trimmed, so leading and trailing spaces in pasted links never reach
            // inviteCode.
            DTextField(input, { input = it.trim() }, placeholder = vm.endpoints.invite("hTKzmak"))
        }
        // Codes shorter than two characters show no preview card.
        if (code.length >= 2) InviteCard(vm, code)
        Spacer(Modifier.height(16.dp))
        // busy blocks a second tap until the callback arrives; the screen closes only on success
        // and keeps the input on failure.
        DButton(t("Join Server"), { busy = true; vm.joinInvite(input) { ok -> busy = false; if (ok) vm.nav.pop() } },
            Modifier.fillMaxWidth(), enabled = code.isNotBlank() && !busy, loading = busy)
    }
}
