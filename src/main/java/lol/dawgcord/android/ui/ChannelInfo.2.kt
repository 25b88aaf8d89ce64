/*
 * Draws the info screen for one channel, found through the view model by the id in the route. The
 * screen has a top bar with a mute toggle, the channel topic, invite or add-member buttons and a
 * row of tab pills. One of five tab bodies fills the space below. The selected tab is saved per
 * channel id, and guild members load once per channel. Every action (navigation, mute, invites,
 * customizing) goes back through the view model or local flags.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.WithPalette

@Composable
fun ChannelInfoScreen(vm: AppViewModel, route: Route.ChannelInfo) {
    val p = DC.p
    // If the id no longer resolves, only an empty page with a back action is shown and the
    // function returns, so nothing below runs without a channel.
    val channel = vm.channelById(route.channelId) ?: run {
        Page(t("Channel"), onBack = { vm.nav.pop() }) {}
        return
    }
    // The key is channel.id, so opening another channel's info starts again at index 0 (Members).
    // The index is saved across configuration changes.
    var tab by rememberSaveable(channel.id) { mutableStateOf(0) }
    val tabs = listOf(t("Members"), t("Media"), t("Pins"), t("Links"), t("Files"))
    // This runs once per channel id. When guildId is null, no member load starts.
    LaunchedEffect(channel.id) { channel.guildId?.let { loadMembers(vm, it) } }

    var showCustomize by remember(channel.id) { mutableStateOf(false) }

    // When DC.needsSolid is set, the content uses the solid palette. The inner p shadows the outer
    // one, so all colors below come from the wrapped palette.
    WithPalette(if (DC.needsSolid) DC.solid else DC.p) {
    val p = DC.p
    Column(
        modifier = Modifier.fillMaxSize().background(p.surface),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        // This is read on each recomposition. It picks both the bell icon and its tint (brand when
        // muted), and the tap toggles it through the view model.
        val muted = vm.isChannelMuted(channel)
        // A DM shows channel.title. Other channels show "#" plus the name, or just "#" when the
        // name is null.
        TopBar(
            title = if (channel.isDm) channel.title else "#" + (channel.name ?: ""),
            onBack = { vm.nav.pop() },
            subtitle = vm.guildById(channel.guildId)?.name,
            leading = if (channel.type == 3) ({ GroupIcon(vm, channel, size = 32.dp) }) else null,
            actions = {
                if (channel.type == 3) RowIcon(Icons.Filled.EditNote, size = 40.dp, tint = p.icon) { showCustomize = true }
                RowIcon(if (muted) Icons.Filled.NotificationsOff else Icons.Filled.Notifications, size = 40.dp, tint = if (muted) p.brand else p.icon) { vm.toggleChannelMuted(channel.id) }
            },
        )
        Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            channel.topic?.takeIf { it.isNotBlank() }?.let {
                MarkdownText(it, MdContext(vm, channel.guildId), color = p.text, fontSize = 14.sp, jumbo = false)
                Spacer(Modifier.height(12.dp))
            }
            // Group DMs get member and invite-link buttons; guild channels an invite button.
            if (channel.type == 3) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    DButton(t("Add Members"), onClick = { vm.nav.push(Route.NewDm(channel.id)) },
                        leadingIcon = Icons.Filled.PersonAdd, modifier = Modifier.weight(1f), compact = true)
                    // The call runs inside vm.launch, not directly in the click handler.
                    DButton(t("Invite Links"), onClick = { vm.launch {
                        vm.openGroupInviteLinks(channel)
                    } }, variant = ButtonKind.SECONDARY, leadingIcon = Icons.Filled.Link, modifier = Modifier.weight(1f), compact = true)
                }
            } else if (channel.guildId != null && vm.can(channel, Perm.CREATE_INSTANT_INVITE)) {
                // permission bit 1 gates the invite button
                DButton(t("Invite"), onClick = { vm.setInviteChannel(channel.id); vm.setInviteSheetFor(channel.guildId) }, leadingIcon = Icons.Filled.PersonAdd, modifier = Modifier.fillMaxWidth(), compact = true)
            }
            Spacer(Modifier.height(12.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one pill per label. Tapping one stores its index, which selects the
                // body in the when below.
                items(tabs.size) { i ->
                    val sel = tab == i
                    DPill(tabs[i], icon = null, selected = sel) { tab = i }
                }
            }
            Spacer(Modifier.height(8.dp))
        }
        // weight(1f) gives the tab body all the height left under the header column.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The branches follow the order of the tabs list. Index 3 shows links, and any other
            // value (index 4) falls to files.
            when (tab) {
                0 -> MemberList(vm, channel)
                1 -> MediaTab(vm, channel)
                2 -> PinsTab(vm, channel)
                3 -> FilteredList(vm, channel, "link", Icons.Filled.Link, t("No links yet"))
                else -> FilteredList(vm, channel, "file", Icons.Filled.InsertDriveFile, t("No files yet"))
            }
        }
    }
    // The sheet is drawn outside the Column but still inside WithPalette. Its dismiss callback
    // clears the flag.
    if (showCustomize) CustomizeGroupSheet(vm, channel) { showCustomize = false }
    }
}
