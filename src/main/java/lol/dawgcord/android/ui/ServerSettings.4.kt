/*
 * Builds two server-settings screens. ChannelsPage shows non-thread channels grouped by category
 * through orderedChannels, hands each group to ChannelsPageContent, and offers a header action
 * that pushes the channel-creation route with no category chosen. RolesPage asks the view model to
 * load role counts, lists roles by descending position, and keeps a local flag that shows
 * RoleCreateSheet until the sheet's dismiss callback clears it. Back on either page pops the
 * model's nav stack.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Tag
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.R
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

@Composable
private fun newChannelLabel(p: Palette) =
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Rounded.Add, null, tint = p.brand, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(t("New Channel"), color = p.brand, fontWeight = FontWeight.SemiBold)
    }

@Composable
internal fun ChannelsPage(model: AppViewModel, guild: Guild) {
    val p = DC.p
    // Regrouping reruns only when the channels list changes, not on every recomposition.
    val grouped = remember(guild.channels) { orderedChannels(guild) }
    Page(t("Channels"), onBack = { model.nav.pop() },
        action = {
            TextButton(onClick = { model.nav.push(Route.CreateChannel(guild.id, null)) }) { newChannelLabel(p) }
        }) {
        Text(t("Tap a channel to edit it. Use the arrows to move channels up or down."),
            color = p.muted, fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp))
        grouped.forEach { (cat, chans) ->
            Group(title = cat?.name?.uppercase() ?: t("No Category")) {
                ChannelsPageContent(cat, model, chans, p, guild)
            }
        }
    }
}

// Channels grouped under their categories in position order; channels without a category come
// first, and text channels sort before voice ones within a group, as in the channel list.
private fun orderedChannels(guild: Guild): List<Pair<Channel?, List<Channel>>> {
    val chans = guild.channels.filter { !it.isThread }
    // Sorting before groupBy fixes the order inside each group, since groupBy keeps encounter
    // order; false sorts before true, so a text channel at position 5 still precedes a voice
    // channel at position 0.
    val byParent = chans.filter { !it.isCategory }.sortedWith(compareBy({ it.isVoice }, { it.position })).groupBy { it.parentId }
    // The null-keyed group is added only when at least one channel lacks a parent, so no empty
    // leading group appears.
    val loose = byParent[null].orEmpty().takeIf { it.isNotEmpty() }?.let { listOf<Pair<Channel?, List<Channel>>>(null to it) }.orEmpty()
    // Categories without children still appear with an empty list, while channels whose parentId
    // matches no category land in no group.
    return loose + chans.filter { it.isCategory }.sortedBy { it.position }.map { it to byParent[it.id].orEmpty() }
}

@Composable
internal fun RolesPage(model: AppViewModel, guild: Guild) {
    val p = DC.p
    // Keyed on the guild id, so counts reload when the page shows another guild, not on
    // recomposition.
    LaunchedEffect(guild.id) { model.loadRoleCounts(guild.id) }
    // Without a current user the composable returns here and draws nothing, not even the page
    // frame.
    val myId = model.me?.id ?: return
    // All roles except @everyone (whose id equals the guild id), highest position first.
    val list = guild.roles.filter { it.id != guild.id }.sortedByDescending { it.position }
    // Remembered without a key, so the flag survives recompositions but resets when the page
    // leaves composition.
    val createOpen = remember { mutableStateOf(false) }
    Page(t("Roles"), onBack = { model.nav.pop() }) {
        RolesPageBody(p, list, model, guild, createOpen, myId)
    }
    if (createOpen.value) {
        RoleCreateSheet(model, guild) { createOpen.value = false }
    }
}

fun roleLabel(role: Role): String {
    // Admin roles show a fixed label instead of their name, so an admin role at position 3 yields
    // "Administrator · Pos 3".
    val name = if ((role.isAdmin)) "Administrator" else role.name
    return "$name · Pos ${role.position}"
}
