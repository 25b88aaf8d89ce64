package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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

/** Sends a friend request by username and says how it went, inline. */
@Composable
fun AddFriendScreen(vm: AppViewModel) {
    val p = DC.p
    var name by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    var sentTo by rememberSaveable { mutableStateOf<String?>(null) }
    Page(t("Add Friend"), onBack = { vm.nav.pop() }) {
        Text(t("Who would you like to add as a friend?"), color = p.header, fontSize = 18.sp)
        Spacer(Modifier.height(4.dp))
        Text(t("You can add friends with their Dawgcord username."), color = p.muted, fontSize = 14.sp)
        Spacer(Modifier.height(12.dp))
        DTextField(name, { name = it.trim(); error = null; sentTo = null }, placeholder = t("Enter a username"), singleLine = true)
        error?.let { Text(it, Modifier.padding(top = 6.dp), color = p.danger, fontSize = 13.sp) }
        sentTo?.let { Text(t("Success! Your friend request to %s was sent.", it), Modifier.padding(top = 6.dp), color = p.positive, fontSize = 13.sp) }
        Spacer(Modifier.height(12.dp))
        DButton(
            t("Send Friend Request"),
            {
                val who = name
                busy = true
                vm.sendFriendRequest(who) { err -> busy = false; error = err; if (err == null) { sentTo = who; name = "" } }
            },
            Modifier.fillMaxWidth(), enabled = name.isNotBlank() && !busy, loading = busy,
        )
    }
}
