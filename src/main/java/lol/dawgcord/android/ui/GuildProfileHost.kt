package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Hierarchy
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Profile
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** The profile sheet of the user the view model has open ([AppViewModel.profileUserId]), with
 *  its menu, the role picker and the mutuals list drawn over it. */
@Composable
fun GuildProfileHost(vm: AppViewModel) {
    ProfileSheet(vm)
    RolePickerSheet(vm)
    MutualsSheet(vm)
}

@Composable
private fun ProfileSheet(vm: AppViewModel) {
    val userId = vm.profileUserId ?: return
    val guildId = vm.profileGuildId
    val p = DC.p
    val profile = vm.profiles[userId]
    val user = profile?.user ?: vm.member(guildId, userId)?.user ?: vm.userById(userId)
    val self = userId == vm.me?.id
    var menu by remember(userId) { mutableStateOf(false) }
    val inviteTo = remember(userId) { mutableStateOf(false) }
    val timeoutPicker = remember(userId) { mutableStateOf(false) }
    val banPicker = remember(userId) { mutableStateOf(false) }
    DSheet(onDismiss = { vm.closeProfile() }) {
        Column(Modifier.fillMaxWidth().heightIn(max = 680.dp).verticalScroll(rememberScrollState())) {
            ProfileHeader(vm, userId, guildId, user, profile)
            if (!self) Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DButton(t("Message"), { vm.closeProfile(); vm.openDm(userId) }, Modifier.weight(1f))
                val rel = vm.relationships[userId]?.type
                when (rel) {
                    1 -> {}
                    3 -> DButton(t("Accept"), { vm.addFriend(userId) }, kind = ButtonKind.SUCCESS, icon = Icons.Filled.Check)
                    4 -> DButton(t("Pending"), {}, kind = ButtonKind.SECONDARY, enabled = false)
                    2 -> {}
                    else -> if (user?.bot != true) DButton(t("Add Friend"), { vm.addFriend(userId) }, kind = ButtonKind.SECONDARY, icon = Icons.Filled.PersonAdd)
                }
                DButton("", { menu = true }, kind = ButtonKind.SECONDARY, icon = Icons.Filled.MoreHoriz)
            }
            ProfileDetails(vm, userId, guildId, profile)
            if (!self && guildId != null) ModerationCard(vm, userId, guildId, timeoutPicker, banPicker)
            if (!self) NoteCard(vm, userId)
            if (!self && profile != null) MutualsCard(vm, userId, profile)
            Spacer(Modifier.height(16.dp))
        }
    }
    if (menu) DSheet(onDismiss = { menu = false; inviteTo.value = false }) {
        val close = { menu = false; inviteTo.value = false }
        if (inviteTo.value) GuildInviteItems(vm, userId, close, inviteTo)
        else {
            ProfileActionSheet(vm, userId, close, user, inviteTo)
            if (!self) {
                RowDivider()
                ProfileMenuContent(vm, userId, close, guildId.orEmpty()).invoke(this)
            }
        }
    }
    if (guildId == null) return
    if (timeoutPicker.value) DSheet(onDismiss = { timeoutPicker.value = false }) { TimeoutSheet(vm.nameIn(guildId, userId), p, vm, guildId, userId, timeoutPicker).run { Content() } }
    if (banPicker.value) DSheet(onDismiss = { banPicker.value = false }) { BanSheet(vm, guildId, userId, banPicker) }
}

/** The moderation actions ([ModerationCardBody]) the viewer's permissions and rank allow on a member; voice ones only while the member is in voice here. */
@Composable
private fun ModerationCard(vm: AppViewModel, userId: String, guildId: String, timeoutPicker: MutableState<Boolean>, banPicker: MutableState<Boolean>) {
    val g = vm.guildById(guildId) ?: return
    val myId = vm.me?.id ?: return
    val member = vm.member(guildId, userId)
    val over = Hierarchy.canManage(g, myId, vm.myRoles(guildId), userId, member?.roles.orEmpty())
    val vs = vm.voiceStates[userId]?.takeIf { it.guildId == guildId }
    val f = listOf(Perm.MANAGE_NICKNAMES, Perm.MUTE_MEMBERS, Perm.DEAFEN_MEMBERS, Perm.MOVE_MEMBERS, Perm.MODERATE_MEMBERS, Perm.KICK_MEMBERS, Perm.BAN_MEMBERS)
        .mapIndexed { i, bit -> vm.canGuild(guildId, bit) && (if (i in 1..3) vs != null else over) }
    if (f.none { it }) return
    Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), title = t("Moderation")) {
        ModerationCardBody(f[0], vm, vm.nameIn(guildId, userId), member, guildId, userId, f[1], vs, f[2], f[3], f[4], f[5], f[6], timeoutPicker, banPicker).run { Content() }
    }
}

/** Ban options: how much of the member's message history to delete, and a reason. */
@Composable
private fun ColumnScope.BanSheet(vm: AppViewModel, guildId: String, userId: String, banPicker: MutableState<Boolean>) {
    var seconds by remember { mutableStateOf(0) }
    var reason by remember { mutableStateOf("") }
    Text(t("Ban '%s'", vm.nameIn(guildId, userId)), Modifier.padding(16.dp), color = DC.p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    Group(Modifier.padding(horizontal = 16.dp), title = t("Delete Message History")) {
        listOf(0 to t("Don't Delete Any"), 3600 to t("Previous Hour"), 21600 to t("Previous 6 Hours"), 43200 to t("Previous 12 Hours"),
            86400 to t("Previous 24 Hours"), 259200 to t("Previous 3 Days"), 604800 to t("Previous 7 Days")).forEach { (s, label) -> RadioRow(label, seconds == s, { seconds = s }) }
    }
    DTextField(reason, { reason = it }, Modifier.padding(horizontal = 16.dp), placeholder = t("Reason for Ban"))
    DButton(t("Ban"), { banPicker.value = false; vm.ban(guildId, userId, seconds, reason.ifBlank { null }) }, Modifier.fillMaxWidth().padding(16.dp), kind = ButtonKind.DANGER)
}

/** Banner, avatar with frame and effect, names, pronouns and badges of a profile. Also the top of
 *  the You page. */
@Composable
internal fun ProfileHeader(vm: AppViewModel, userId: String, guildId: String?, user: User?, profile: Profile?) {
    val p = DC.p
    val member = vm.member(guildId, userId)
    val bannerHash = (if (guildId != null) member?.banner ?: profile?.memberBanner else null) ?: profile?.banner ?: user?.banner
    val banner = bannerHash?.let {
        if (guildId != null && (member?.banner ?: profile?.memberBanner) != null) vm.endpoints.memberBanner(guildId, userId, it)
        else vm.endpoints.banner(userId, it)
    }
    val colors = profile?.themeColors.orEmpty().mapNotNull { rgb(it) }
    val accent = rgb(profile?.accentColor ?: user?.accentColor) ?: p.brand
    Box(Modifier.fillMaxWidth()) {
        Box(Modifier.fillMaxWidth().height(110.dp).background(if (colors.size > 1) Brush.verticalGradient(colors) else Brush.verticalGradient(listOf(accent, accent)))) {
            if (banner != null) AsyncImage(banner, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        }
        Box(Modifier.padding(start = 16.dp, top = 66.dp)) {
            Box(Modifier.size(88.dp).clip(CircleShape).background(p.sheet), contentAlignment = Alignment.Center) {
                UserAvatar(vm, userId, 80.dp, user = user, guildId = guildId, showPresence = true, presenceRing = p.sheet)
            }
            ProfileFrame(vm, profile?.frameSku, true, Modifier.matchParentSize())
        }
        ProfileEffectOverlay(vm, profile?.effectSku, Modifier.matchParentSize())
    }
    Column(Modifier.padding(horizontal = 16.dp).offset(y = (-4).dp)) {
        Spacer(Modifier.height(48.dp))
        Text(vm.nameIn(guildId, userId), color = p.header, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        val pronouns = profile?.pronouns?.takeIf { it.isNotBlank() }
        Text(listOfNotNull(user?.handle, pronouns).joinToString(" • "), color = p.text, fontSize = 14.sp)
        vm.presences[userId]?.customStatus?.let { Text(it, Modifier.padding(top = 4.dp), color = p.muted, fontSize = 14.sp) }
        if (profile != null) Row(Modifier.padding(top = 6.dp)) { BadgePill(vm, profile) }
    }
}

/** About me, member-since dates and, in a server, the member's roles. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.ProfileDetails(vm: AppViewModel, userId: String, guildId: String?, profile: Profile?) {
    val p = DC.p
    val bio = (if (guildId != null) profile?.memberBio?.takeIf { it.isNotBlank() } else null) ?: profile?.bio
    Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(Modifier.padding(12.dp)) {
            if (!bio.isNullOrBlank()) {
                SectionLabel(t("About Me"))
                MarkdownText(bio, remember(guildId) { MdContext(vm, guildId) }, fontSize = 14.sp, jumbo = false)
                Spacer(Modifier.height(10.dp))
            }
            SectionLabel(t("Member Since"))
            val created = profile?.createdAt ?: Snowflake.timeMillis(userId)
            val joined = (vm.member(guildId, userId)?.joinedAt ?: profile?.memberJoinedAt?.takeIf { guildId != null })?.let { parseTime(it) }
            Text(listOfNotNull(created?.let { formatDate(it) }, joined?.let { formatDate(it) }).joinToString(" · "), color = p.text, fontSize = 14.sp)
        }
    }
    val g = guildId?.let { vm.guildById(it) } ?: return
    val member = vm.member(g.id, userId) ?: return
    val roles = g.roles.filter { it.id in member.roles }.sortedByDescending { it.position }
    val myId = vm.me?.id ?: return
    val canEdit = vm.canGuild(g.id, Perm.MANAGE_ROLES)
    if (roles.isEmpty() && !canEdit) return
    Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), title = if (roles.isEmpty()) t("No Roles") else t("Roles")) {
        FlowRow(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            RolesCardContent(roles, canEdit, p, g.id, userId, vm, g, myId)
        }
    }
}

/** The private note on a user, saved when the field loses its edits (on Save). */
@Composable
private fun NoteCard(vm: AppViewModel, userId: String) {
    val saved = vm.notes[userId].orEmpty()
    var note by remember(userId, saved) { mutableStateOf(saved) }
    Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), title = t("Note (only visible to you)")) {
        Column(Modifier.padding(12.dp)) {
            DTextField(note, { note = it.take(256) }, placeholder = t("Click to add a note"), singleLine = false)
            if (note != saved) DButton(t("Save"), { vm.saveNote(userId, note) }, Modifier.padding(top = 8.dp), small = true)
        }
    }
}

@Composable
private fun MutualsCard(vm: AppViewModel, userId: String, profile: Profile) {
    val servers = profile.mutualGuildIds.size
    val friends = profile.mutualFriendsCount ?: profile.mutualFriends.size
    if (servers == 0 && friends == 0) return
    Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
        if (servers > 0) SettingsRow(plural(servers, "%d Mutual Server", "%d Mutual Servers"), onClick = { MutualsUi.open = userId to 0 })
        if (friends > 0) SettingsRow(plural(friends, "%d Mutual Friend", "%d Mutual Friends"), onClick = { MutualsUi.open = userId to 1 })
    }
}

/** Mutual servers (tab 0) or mutual friends (tab 1) of the user in [MutualsUi.open]. */
@Composable
private fun MutualsSheet(vm: AppViewModel) {
    val (userId, tab) = MutualsUi.open ?: return
    val profile = vm.profiles[userId] ?: return
    val close = { MutualsUi.open = null }
    DSheet(onDismiss = close) {
        Column(Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState())) {
            if (tab == 0) profile.mutualGuildIds.mapNotNull { vm.guildById(it) }.forEach { g ->
                SettingsRow(g.name, leading = { GuildIcon(vm, g, 32.dp) }, onClick = { close(); vm.closeProfile(); vm.selectGuild(g.id); vm.nav.popWhile { true } })
            } else profile.mutualFriends.forEach { u ->
                SettingsRow(vm.nameIn(null, u.id), leading = { UserAvatar(vm, u.id, 32.dp, user = u) }, onClick = { close(); vm.openProfile(u.id, null) })
            }
        }
    }
}

/** Checkbox list of the roles this user may give the member in [RoleUi.target]. */
@Composable
private fun RolePickerSheet(vm: AppViewModel) {
    val (guildId, userId) = RoleUi.target ?: return
    val g = vm.guildById(guildId) ?: return
    val myId = vm.me?.id ?: return
    val have = vm.member(guildId, userId)?.roles.orEmpty()
    val assignable = g.roles.filter { it.id != g.id && !it.managed && lol.dawgcord.android.data.Hierarchy.canEditRole(g, myId, vm.myRoles(guildId), it) }
        .sortedByDescending { it.position }
    DSheet(onDismiss = { RoleUi.target = null }) {
        Text(t("Roles"), Modifier.padding(16.dp, 8.dp), color = DC.p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        if (assignable.isEmpty()) EmptyState(t("No roles you can give"))
        else Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
            RolePickerRows(assignable, have, vm, guildId, userId, DC.p).invoke(this)
        }
    }
}
