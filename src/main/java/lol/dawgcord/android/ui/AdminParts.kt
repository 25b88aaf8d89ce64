package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/** Under a report in the list: the reported text, cut short ([aiMode]: what the AI flagged). */
@Composable
fun AdminReportDetail(report: JsonObject, palette: Palette, aiMode: Boolean) {
    val snap = report.obj("message") ?: report.obj("snapshot")
    val text = snap?.str("content")?.ifBlank { null }
    Column(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 10.dp)) {
        if (text != null) Text(text, color = palette.text, fontSize = 13.sp, maxLines = if (aiMode) 3 else 2, overflow = TextOverflow.Ellipsis)
        else if (snap?.get("attachments") != null) Text(t("(no text)"), color = palette.muted, fontSize = 13.sp, fontStyle = FontStyle.Italic)
    }
}

/** A user's two-factor (with a way to turn it off) and a password reset link, with its options. */
@Composable
fun AdminUserSecurity(vm: AppViewModel, id: String, u: JsonObject?) {
    if (u == null) return
    val p = DC.p
    val mfa = remember(u) { mutableStateOf(u.bool("mfa_enabled") == true) }
    val email = remember(id) { mutableStateOf(false) }
    val revoke = remember(id) { mutableStateOf(false) }
    val link = remember(id) { mutableStateOf<String?>(null) }
    val note = remember(id) { mutableStateOf<String?>(null) }
    val busy = remember(id) { mutableStateOf(false) }
    Group(title = t("Security")) {
        SettingsRow(t("Two-factor authentication"), value = if (mfa.value) t("On") else t("Off"), chevron = false,
            trailing = { AdminUserSecurityTurnOffButton(mfa.value, id == vm.me?.id, p, vm, id) { mfa.value = false }() })
        SettingsRow(t("Log out of all devices"), destructive = true, onClick = { vm.launch { vm.logOutAllDevices(id) {} } })
    }
    Group(title = t("Password reset")) {
        with(AdminUserSecurityToggles(u, email, revoke)) { invoke() }
        DButton(t("Make a reset link"), { busy.value = true; vm.launch { sendPasswordReset(vm, id, email, revoke, u, link, note, busy) } },
            Modifier.fillMaxWidth().padding(12.dp), loading = busy.value)
        link.value?.let { l -> SettingsRow(l, chevron = false, onClick = { vm.copyToClipboard(l, t("Link copied")) }) }
        note.value?.takeIf { it.isNotEmpty() }?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = p.muted, fontSize = 13.sp) }
    }
}
