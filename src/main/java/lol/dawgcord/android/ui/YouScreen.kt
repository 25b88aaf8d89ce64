package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SwitchAccount
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Profile
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** The user's own page: profile card, status, about me, Board, and the ways to change them. */
@Composable
fun YouScreen(vm: AppViewModel) {
    val me = vm.me ?: return
    val p = DC.p
    LaunchedEffect(me.id) { vm.loadProfile(me.id, null) }
    val profile = vm.profiles[me.id]
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("You"), onBack = { vm.nav.pop() }, actions = {
            IconButton({ vm.nav.push(Route.Shop) }) { Icon(Icons.Filled.Storefront, t("Shop"), tint = p.iconStrong) }
            IconButton({ vm.nav.push(Route.Settings()) }) { Icon(DIcons.settings, t("Settings"), tint = p.iconStrong) }
        })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            ProfileHeader(vm, me.id, null, me, profile)
            Row(Modifier.fillMaxWidth().padding(16.dp, 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DButton(t("Edit Profile"), { vm.nav.push(Route.EditProfile()) }, Modifier.weight(1f), icon = Icons.Filled.Edit)
                DButton(if (vm.myCustomStatus == null) t("Add Status") else t("Set Custom Status"), { vm.nav.push(Route.SetStatus) },
                    Modifier.weight(1f), kind = ButtonKind.SECONDARY)
            }
            Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                SettingsRow(t("Change Online Status"), value = statusLabel(vm.myStatus),
                    leading = { StatusDot(vm.myStatus, size = 14.dp, ringColor = p.card) }, onClick = { vm.statusSheet = true })
            }
            ProfileDetails(vm, me.id, null, profile)
            Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), title = t("Board")) {
                Board(vm, profile)
                SettingsRow(t("Edit Board"), icon = Icons.Filled.Dashboard, onClick = { vm.nav.push(Route.EditBoard) })
            }
            Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                SettingsRow(t("Friends"), icon = Icons.Filled.People, onClick = { vm.nav.push(Route.Friends) })
                SettingsRow(t("Shop"), icon = Icons.Filled.Storefront, onClick = { vm.nav.push(Route.Shop) })
                SettingsRow(t("Switch Accounts"), icon = Icons.Filled.SwitchAccount, onClick = { AccountUi.switcher = true })
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** The games on the profile Board, grouped by board. */
@Composable
private fun Board(vm: AppViewModel, profile: Profile?) {
    val p = DC.p
    val boards = profile?.widgets.orEmpty().filter { it.type in boardTypes && it.games.isNotEmpty() }
    // The saved widgets hold only game ids; their names come from the game catalogue, as on Edit Board.
    val names = remember { mutableStateMapOf<String, JsonObject>() }
    val gameIds = boards.flatMap { it.games }.mapNotNull { it.applicationId }
    LaunchedEffect(gameIds) { if (gameIds.isNotEmpty()) runCatching { vm.rest.games(gameIds) }.getOrNull()?.forEach { g -> g.str("id")?.let { names[it] = g } } }
    if (boards.isEmpty()) {
        Text(t("Nothing on the board yet"), Modifier.padding(12.dp, 10.dp, 12.dp, 2.dp), color = p.header, fontSize = 15.sp)
        Text(t("Add widgets to your profile Board to share what you play."), Modifier.padding(horizontal = 12.dp), color = p.muted, fontSize = 13.sp)
        return
    }
    boards.forEach { w ->
        SectionLabel(boardTitle(w.type), Modifier.padding(12.dp, 8.dp, 12.dp, 2.dp))
        w.games.forEach { g ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                g.coverUrl?.let { AsyncImage(it, null, Modifier.size(36.dp).clip(RoundedCornerShape(6.dp))); Spacer(Modifier.width(10.dp)) }
                Column(Modifier.weight(1f)) {
                    Text(g.name ?: g.applicationId?.let { names[it]?.str("name") } ?: t("Unknown game"), color = p.text, fontSize = 15.sp)
                    g.comment?.takeIf { it.isNotBlank() }?.let { Text(it, color = p.muted, fontSize = 13.sp) }
                }
            }
        }
    }
}
