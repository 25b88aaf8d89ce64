/*
 * Builds a channel's member sidebar as a flat list of header and person rows, then draws it in a
 * lazy column. For a channel with no guild, the recipients plus the current user appear under one
 * alphabetical header. For a guild channel, members who can view the channel are grouped into
 * hoisted-role, Online and Offline sections, each sorted by lowercased display name. The row list
 * is remembered across recompositions, while names, role colours and pronouns are read from the
 * view model each time a row is drawn.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Comparator
import java.util.HashSet
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// --- Member list (grouped: by hoisted role, then Online, then Offline) ---
@Composable
fun MemberList(vm: AppViewModel, channel: Channel) {
    val p = DC.p
    val gid = channel.guildId
    // Recomputes when the guild's member map changes, any member's status changes, or the
    // channel or its recipients change.
    val memberStatuses = gid?.let { g -> vm.guildMembers[g]?.keys?.map { vm.statusOf(it) } }
    // The status list is a key by value, so a recomputation happens only when some member's status
    // actually differs from the previous composition.
    val rows = remember(vm.guildMembers[gid], memberStatuses, channel.id, channel.recipients) {
        val out = mutableListOf<MemberRow>()
        if (gid == null) {
            // distinct keeps the current user from appearing twice when they are also a recipient;
            // for recipients a and b and me a, the header count is 2.
            val ids = (channel.recipients.map { it.id } + listOfNotNull(vm.me?.id)).distinct()
            out += MemberRow.Header(t("Members"), ids.size)
            ids.sortedBy { vm.nameIn(null, it).lowercase() }
                .forEach { out += MemberRow.Person(it) }
        } else {
            val g = vm.guildById(gid)
            // If the guild cannot be found, no rows are added and the list is empty.
            if (g != null) {
                // Only members with permission bit 1024 on this channel are listed.
                val visible = (vm.guildMembers[gid] ?: emptyMap()).values
                    .filter { Perm.has(Perm.channel(g, channel, it.userId, it.roles), Perm.VIEW_CHANNEL) }
                // A user shows once: under their highest hoisted role, or "Online";
                // anyone whose status is "offline" goes to "Offline".
                val roleRows = g.roles.filter { it.hoist && it.id != gid }
                    .sortedByDescending { it.position }
                // Any status other than the exact string "offline" counts as online here.
                val online = visible.filter { vm.statusOf(it.userId) != "offline" }
                // The offline set is whatever is visible but not online, so every visible member
                // lands in exactly one of the two lists.
                val offline = visible - online.toSet()
                val byName: Comparator<Member> = compareBy { vm.nameIn(gid, it.userId).lowercase() }
                // This collects the users who already have a row, so later roles and the Online
                // section skip them.
                val placed = HashSet<String>()
                for (role in roleRows) {
                    // A member with hoisted roles at positions 5 and 3 matches only the position-5
                    // role, because firstOrNull scans roleRows in descending position order.
                    val group = online.filter {
                        it.userId !in placed &&
                            roleRows.firstOrNull { r -> it.roles.contains(r.id) }?.id == role.id
                    }
                    if (group.isNotEmpty()) {
                        out += MemberRow.Header(role.name, group.size)
                        group.sortedWith(byName).forEach {
                            placed += it.userId
                            out += MemberRow.Person(it.userId)
                        }
                    }
                }
                // These are the online members who hold no hoisted role.
                val onlineRest = online.filter { it.userId !in placed }
                if (onlineRest.isNotEmpty()) {
                    out += MemberRow.Header(t("Online"), onlineRest.size)
                    onlineRest.sortedWith(byName).forEach { out += MemberRow.Person(it.userId) }
                }
                // Offline members are never grouped by role.
                if (offline.isNotEmpty()) {
                    // The header shows the full offline count, even when fewer than that many rows
                    // follow it.
                    out += MemberRow.Header(t("Offline"), offline.size)
                    // Only the first 500 offline members are listed.
                    offline.sortedWith(byName).take(500).forEach { out += MemberRow.Person(it.userId) }
                }
            }
        }
        out
    }
    // A header renders like "ONLINE — 3", using the uppercased title and the row count.
    LazyColumn(Modifier.fillMaxSize()) {
        items(rows, key = { it.key }) { row ->
            when (row) {
                is MemberRow.Header -> Text(
                    "${row.title.uppercase()} — ${row.count}",
                    color = p.muted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 14.dp, bottom = 6.dp),
                )
                is MemberRow.Person -> {
                    // The member stays null outside guilds, so direct-message rows never show
                    // pronouns.
                    val member = gid?.let { vm.guildMembers[it]?.get(row.userId) }
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        UserAvatar(vm, row.userId, 36.dp, guildId = gid)
                        Spacer(Modifier.width(10.dp))
                        Column {
                            // The name takes the member's role colour in a guild and falls back to
                            // the theme text colour when none is returned.
                            Text(
                                vm.nameIn(gid, row.userId),
                                color = gid?.let { vm.roleColor(it, row.userId) } ?: p.text,
                                fontSize = 15.sp,
                            )
                            // Pronouns show only when a guild member exists and the view model has
                            // a cached profile with pronouns.
                            member?.let { vm.profiles[it.userId]?.pronouns }?.let {
                                Text(it, color = p.muted, fontSize = 11.sp,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
            }
        }
    }
}
