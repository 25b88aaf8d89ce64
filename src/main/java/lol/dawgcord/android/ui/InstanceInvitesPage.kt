/*
 * Lets the user create instance registration invites, one or five at a time, and lists the links
 * created. Three remembered states (links, an error text and a busy flag) are handed to
 * fetchInstanceInvites, which runs through vm.launch. The page shows a spinner while busy, the
 * error if any, and the links once there are some.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Makes instance invite links (each lets one person register); tap one to copy it. */
@Composable
fun InstanceInvitesPage(vm: AppViewModel) {
    val p = DC.p
    val ctx = LocalContext.current
    val links = remember { mutableStateOf<List<String>>(emptyList()) }
    val problem = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Sets busy and clears the previous error before starting the fetch; the trailing Unit makes
    // the lambda fit onClick.
    val make = { count: Int -> busy.value = true; problem.value = null; vm.launch { fetchInstanceInvites(vm, count, links, problem, busy) }; Unit }
    Page(t("Instance invites"), onBack = { vm.nav.pop() }) {
        Text(t("An invite link lets one person make an account on this instance. Each link works once, and they expire on their own."), color = p.muted, fontSize = 14.sp)
        Group {
            SettingsRow(t("Create an invite"), onClick = { make(1) })
            SettingsRow(t("Create 5"), onClick = { make(5) })
        }
        if (busy.value) Loading()
        problem.value?.let { Text(it, color = p.danger, fontSize = 13.sp) }
        // The title counts the links, e.g. 5 links gives "5 invites".
        if (links.value.isNotEmpty()) Group(title = plural(links.value.size, "%d invite", "%d invites"), footer = t("Only accounts allowed to create invites can make them.")) {
            // InviteLinksContent returns a ColumnScope block, which is run here in this Group's
            // scope.
            InviteLinksContent(links, vm, p, ctx).invoke(this)
        }
    }
}
