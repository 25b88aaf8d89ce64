package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/**
 * Resolves the channel and its guild from the route, then picks a sub-page by route.page. Any page
 * string other than "perms", "webhooks" or "overwrite", including null, falls through to the
 * general overview.
 */
@Composable
fun ChannelSettingsScreen(vm: AppViewModel, route: Route.ChannelSettings) {
    val channel = vm.channelById(route.channelId)
    // If the channel id no longer resolves, an empty page with only a back action is shown, so
    // nothing below has to handle a null channel.
    if (channel == null) {
        Page(t("Channel Settings"), { vm.nav.pop() }) { Group { } }
        return
    }
    val guild = vm.guildById(channel.guildId)
    // The same empty fallback covers a channel whose guildId matches no known guild.
    if (guild == null) {
        Page(t("Channel Settings"), { vm.nav.pop() }) { Group { } }
        return
    }
    // For "overwrite" without an argument, the editor targets the guild id, which this file uses
    // as the id of the @everyone overwrite.
    when (route.page) {
        "perms" -> PermissionsPage(vm, guild, channel)
        "webhooks" -> WebhooksPage(vm, channel)
        "overwrite" -> OverwriteEditor(vm, guild, channel, route.arg ?: guild.id)
        else -> ChannelOverview(vm, guild, channel)
    }
}

/** Slow-mode presets in seconds. */
internal val slowmodes = listOf(0, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1800, 3600, 7200, 21600)

/**
 * Integer division truncates toward the next lower unit. For example, 90 gives "1 minute" and 5400
 * gives "1 hour". Every preset in slowmodes divides evenly; 21600 gives 6 hours.
 */
internal fun slowmodeLabel(s: Int): String = when {
    s == 0 -> t("Off")
    s < 60 -> plural(s, "%d second", "%d seconds")
    s < 3600 -> plural(s / 60, "%d minute", "%d minutes")
    else -> plural(s / 3600, "%d hour", "%d hours")
}

@Composable
private fun ChannelOverview(vm: AppViewModel, guild: Guild, channel: Channel) {
    val p = DC.p
    val canManage = vm.can(channel, Perm.MANAGE_CHANNELS)
    // Each field is a draft kept in saveable state keyed by channel.id. Drafts survive
    // configuration changes and restart from the stored channel values when another channel is
    // shown. The state holders, not only their values, are passed to the actions and body below so
    // that they can read and write the same drafts.
    val nameState = rememberSaveable(channel.id) { mutableStateOf(channel.name ?: "") }; var name by nameState
    val topicState = rememberSaveable(channel.id) { mutableStateOf(channel.topic ?: "") }; var topic by topicState
    val rateState = rememberSaveable(channel.id) { mutableStateOf(channel.rateLimit) }; var rateLimit by rateState
    val nsfwState = rememberSaveable(channel.id) { mutableStateOf(channel.nsfw) }; var nsfw by nsfwState
    // A null bitrate is treated as 64_000 bps. The value is divided in whole numbers before
    // becoming a float, so 96_500 starts the draft at 96 kbps.
    val bitrateState = rememberSaveable(channel.id) { mutableFloatStateOf(((channel.bitrate ?: 64_000) / 1000).toFloat()) }; var bitrateKbps by bitrateState
    // A null user limit starts the draft at 0.
    val limitState = rememberSaveable(channel.id) { mutableFloatStateOf((channel.userLimit ?: 0).toFloat()) }; var userLimit by limitState
    val parentState = rememberSaveable(channel.id) { mutableStateOf(channel.parentId) }; var parentId by parentState
    // Which picker sheet is open: "slow", "parent" or none
    val pickerState = remember { mutableStateOf<String?>(null) }; var picker by pickerState

    // Voice fields count only for voice channels. Bitrate is compared in whole kbps, so 64
    // compares with 64_000 and 96 with 96_500.
    val dirty = name != (channel.name ?: "") ||
        topic != (channel.topic ?: "") ||
        rateLimit != channel.rateLimit ||
        nsfw != channel.nsfw ||
        parentId != channel.parentId ||
        (channel.isVoice && (bitrateKbps.toInt() != (channel.bitrate ?: 64_000) / 1000 ||
            userLimit.toInt() != (channel.userLimit ?: 0)))

    // The trailing actions receive every draft holder and the dirty flag. Saving or resetting
    // therefore works on exactly the values the body edits.
    Page(
        title = if (channel.isCategory) t("Category Settings") else t("Channel Settings"),
        onBack = { vm.nav.pop() },
        subtitle = channel.name,
        trailing = { ChannelOverviewActions(canManage, vm, channel, nameState, topicState, rateState, nsfwState, bitrateState, limitState, parentState, dirty, p) },
    ) {
        // The body object is built from the same state holders and its Content is run with the
        // Page's content scope as receiver. The pickerState holder is part of what it receives, so
        // the sheets below can be opened from the body.
        with(ChannelOverviewBody(nameState, channel, canManage, topicState, vm, rateState, pickerState, nsfwState, p, bitrateState, limitState, parentState)) { Content() }
    }

    // A picker only changes the local draft and then closes. Nothing is sent here; the change
    // shows up through dirty until it is saved from the trailing actions.
    when (picker) {
        // Slow-mode picker
        "slow" -> DSheet(onDismiss = { picker = null }) {
            Group(Modifier.padding(16.dp)) {
                for (s in slowmodes) {
                    // Choosing a preset stores its seconds value, for example 300 for the "5
                    // minutes" row.
                    ListRow(label = slowmodeLabel(s), onClick = { rateLimit = s; picker = null })
                }
            }
        }
        // Parent category picker
        "parent" -> DSheet(onDismiss = { picker = null }) {
            Group(Modifier.padding(16.dp)) {
                // A null parentId is how "no category" is stored, matching a channel whose
                // parentId is null.
                ListRow(label = t("No category"), onClick = { parentId = null; picker = null })
                // Only channels of this guild flagged as categories are offered. An unnamed
                // category is listed with the literal label "category".
                val cats = guild.channels.filter { it.isCategory }
                for (cat in cats) {
                    ListRow(label = cat.name ?: "category", onClick = { parentId = cat.id; picker = null })
                }
            }
        }
    }
}

// ---- Permissions overview (role + member list) ----

@Composable
private fun PermissionsPage(vm: AppViewModel, guild: Guild, channel: Channel) {
    val p = DC.p
    val addState = remember { mutableStateOf(false) }; var addOpen by addState
    val pickState = remember { mutableStateOf(false) }; var pickMember by pickState
    // The @everyone overwrite is the one whose id equals the guild id.
    val everyone = channel.overwrites.firstOrNull { it.id == guild.id }
    // A channel counts as private only when that overwrite denies VIEW_CHANNEL. With no @everyone
    // overwrite, it is public.
    val isPrivate = everyone?.let { Perm.has(it.deny, Perm.VIEW_CHANNEL) } ?: false

    Page(t("Permissions"), { vm.nav.pop() }, channel.name) {
        // Sync banner
        val cat = vm.channelById(channel.parentId)
        if (cat != null) {
            val synced = vm.isSyncedWithCategory(channel)
            Row(
                Modifier.padding(vertical = 8.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .background(if (synced) p.positiveBg else p.warningBg).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Sync, null, tint = if (synced) p.positive else p.warning)
                Spacer(Modifier.width(8.dp))
                Text(
                    if (synced) t("Permissions synced with category: %s", cat.name ?: "") else t("Permissions are not synced with category: %s", cat.name ?: ""),
                    modifier = Modifier.weight(1f), color = p.text, fontSize = 13.sp,
                )
                // The sync action is offered only while the channel differs from its category.
                if (!synced) DButton(t("Sync Now"), onClick = { vm.syncChannelPermissions(channel.id) }, small = true)
            }
        }

        // Private toggle
        Group(description = t("By making a channel private, only select members and roles will be able to view this channel.")) {
            PermissionsPrivateSwitch(channel, isPrivate, guild, vm)
        }

        SectionLabel(t("Roles & Members"))
        Group {
            // Every overwrite is listed in the channel's stored order, @everyone included. Tapping
            // a row opens the editor for that overwrite's id.
            for (ow in channel.overwrites) {
                val role = ow.isRole
                // The name comes from @everyone for the guild id, from the role list for roles
                // (falling back to "Role" if the role is gone), and from nameIn for members.
                val name = if (ow.id == guild.id) "@everyone" else if (role) {
                    guild.roles.firstOrNull { it.id == ow.id }?.name ?: t("Role")
                } else vm.nameIn(guild.id, ow.id)
                val sub = if (role) t("Role") else t("Member")
                ListRow(
                    label = name,
                    sub = sub,
                    leading = {
                        if (ow.id == guild.id) Icon(Icons.Filled.Public, null, tint = p.iconMuted, modifier = Modifier.size(24.dp))
                        else Avatar(name = name, size = 32.dp)
                    },
                    trailing = { Icon(Icons.Filled.ChevronRight, null, tint = p.iconMuted) },
                    onClick = {
                        vm.nav.push(Route.ChannelSettings(channel.id, "overwrite", ow.id))
                    },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        DButton(
            label = t("Add a role or member"),
            modifier = Modifier.fillMaxWidth(),
            kind = ButtonKind.SECONDARY,
            icon = Icons.Filled.Add,
            onClick = { addOpen = true },
        )
    }

    // The add sheet first shows the public/private switch for @everyone, then the role and member
    // choices.
    if (addOpen) {
        DSheet(onDismiss = { addOpen = false }) {
            Group(Modifier.padding(16.dp)) {
                Text(if (isPrivate) t("Private") else t("Public"), fontWeight = FontWeight.SemiBold, color = p.text)
                Text(
                    if (isPrivate) t("By making a channel private, only select members and roles will be able to view this channel.") else t("Your purple level members will be able to view this channel."),
                    color = p.muted, fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp),
                )
                DButton(
                    if (isPrivate) t("Make Public") else t("Make Private"), modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        vm.setOverwrite(channel.id, guild.id, 0, if (isPrivate) Perm.VIEW_CHANNEL else 0L, if (isPrivate) 0L else Perm.VIEW_CHANNEL)
                        addOpen = false
                    },
                )
            }
            // This receives both sheet flags, so it can close this sheet and open the member
            // picker.
            PermissionsPageContent(p, guild, addState, pickState, channel, vm, isPrivate)
        }
    }

    if (pickMember) {
        // Members that already have an overwrite are excluded, so the picker cannot create a
        // second overwrite for the same id.
        val inOW = channel.overwrites.map { it.id }.toSet()
        MemberPickerSheet(vm, guild, exclude = inOW, onDismiss = { pickMember = false }) { id ->
            pickMember = false
            // The new member overwrite (type 1) allows VIEW_CHANNEL when the channel is private,
            // so the added member can see it. For a public channel both masks start at 0. The
            // editor for that member is then opened.
            vm.setOverwrite(channel.id, id, 1, if (isPrivate) Perm.VIEW_CHANNEL else 0L, 0L)
            vm.nav.push(Route.ChannelSettings(channel.id, "overwrite", id))
        }
    }
}

// ---- per-role / per-member permission matrix (OverwriteEditor) ----

@Composable
internal fun TriState(v: Int, canManage: Boolean, onChange: (Int) -> Unit) {
    val p = DC.p
    Row(
        Modifier.clip(RoundedCornerShape(10.dp)).border(width = 1.dp, p.borderNormal, RoundedCornerShape(10.dp)),
        verticalAlignment = Alignment.Top,
    ) {
        // The three states are -1 for deny, 0 for inherit and 1 for allow, shown left to right as
        // a cross, a dash and a check.
        listOf(-1 to Icons.Filled.Close, 0 to Icons.Filled.Remove, 1 to Icons.Filled.Check).forEach { (state, icon) ->
            val sel = v == state
            // Only the selected segment gets a fill. Deny uses the danger colour, allow a fixed
            // green and inherit the strong neutral colour.
            val bg = if (!sel) Color.Transparent else when (state) {
                -1 -> p.dangerButton
                1 -> Color(0xFF248046)
                else -> p.modStrong
            }
            // When canManage is false the segments ignore taps but still show the current state.
            Box(
                Modifier.size(width = 38.dp, height = 32.dp).background(bg).clickable(enabled = canManage) { onChange(state) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    icon, null,
                    modifier = Modifier.size(16.dp),
                    tint = when {
                        // White is used only on a filled deny or allow segment. All other icons
                        // use the muted tint.
                        sel && state != 0 -> Color.White
                        state == 0 -> p.iconMuted
                        else -> p.iconMuted
                    },
                )
            }
        }
    }
}

@Composable
private fun OverwriteEditor(vm: AppViewModel, guild: Guild, channel: Channel, targetId: String) {
    val p = DC.p
    // The overwrite is null when the target has none yet. Both masks then start at 0 and dirty is
    // measured against 0.
    val ow = channel.overwrites.firstOrNull { it.id == targetId }
    // Without an overwrite, the target is a role if a guild role has that id; otherwise it is
    // treated as a member.
    val isRole = ow?.isRole ?: guild.roles.any { it.id == targetId }
    // The allow and deny drafts are saveable state keyed by channel and target. Switching targets
    // starts fresh drafts from that target's stored masks.
    var allow by rememberSaveable(channel.id, targetId) { mutableLongStateOf(ow?.allow ?: 0L) }
    var deny by rememberSaveable(channel.id, targetId) { mutableLongStateOf(ow?.deny ?: 0L) }
    val canManage = vm.can(channel, Perm.MANAGE_ROLES)
    // permissions the current user holds in this channel
    val basePerms = vm.channelPerms(channel)
    val isOwner = vm.isOwner(guild.id)
    @Composable
    fun Cb(info: Perm.Info, icon: ImageVector?) { val bit = info.bit
        // Allow is checked before deny, so a bit present in both masks shows as allowed.
        val st: Int = when {
            Perm.has(allow, bit) -> 1
            Perm.has(deny, bit) -> -1
            else -> 0
        }
        // only the owner may change permissions they do not hold themselves
        fun disabled(): Boolean = !isOwner && !Perm.has(basePerms, bit)
        fun set(state: Int) {
            // This repeats the TriState enabled check, so a call cannot change a locked or
            // read-only bit.
            if (!canManage || disabled()) return
            var na = allow; var nd = deny
            // Both bits are cleared before one is set again, so after an edit a bit sits in at
            // most one mask. Example: allow=0b0110, deny=0b0001, bit=0b0010, state -1 gives
            // allow=0b0100 and deny=0b0011. State 0 leaves both cleared, which means inherit.
            na = na and bit.inv(); nd = nd and bit.inv()
            if (state == 1) na = na or bit
            if (state == -1) nd = nd or bit
            allow = na; deny = nd
        }
        Row(Modifier.padding(vertical = 10.dp).fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (icon != null) {
                        Icon(icon, null, tint = p.iconMuted, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(6.dp))
                    }
                    Text(t(info.name), fontWeight = FontWeight.Medium, color = p.text)
                }
                Text(t(info.description), color = p.muted, fontSize = 13.sp)
            }
            Spacer(Modifier.width(8.dp))
            val d = disabled()
            // A row is interactive only when the user may manage roles and either owns the guild
            // or holds that bit.
            TriState(v = st, canManage = canManage && !d, onChange = { set(it) })
        }
    }

    val title = if (targetId == guild.id) "@everyone" else if (isRole) guild.roles.firstOrNull { it.id == targetId }?.name ?: t("Role") else vm.nameIn(guild.id, targetId)
    // The editor is dirty when either mask differs from the stored overwrite, or from 0 when none
    // exists.
    val dirty = allow != (ow?.allow ?: 0L) || deny != (ow?.deny ?: 0L)

    Page(
        title, onBack = { vm.nav.pop() },
        subtitle = t("Channel permissions for #%s", channel.name ?: ""),
        trailing = {
            if (canManage && dirty) {
                // Saving sends both full masks with type 0 for roles and 1 for members, and stays
                // on the page.
                DButton(t("Save"), onClick = { vm.setOverwrite(channel.id, targetId, if (isRole) 0 else 1, allow, deny) })
            }
        },
    ) {
        Text(
            t("Channel permissions override server permissions. Grey means the permission comes from the server roles."),
            modifier = Modifier.padding(vertical = 8.dp),
            color = p.muted, fontSize = 13.sp,
        )
        // The permission groups come from Perm.channelGroups for this channel. Each item becomes
        // one Cb row, in list order.
        for (group in Perm.channelGroups(channel)) {
            Group(title = t(group.title)) {
                group.items.chunked(2).forEach { chunk ->
                    chunk.forEach { bit -> Cb(bit, null) }
                }
            }
        }
        // Removal is offered only for an existing overwrite that is not @everyone. After removal
        // the page navigates back.
        if (canManage && targetId != guild.id && ow != null) {
            Spacer(Modifier.height(16.dp))
            DButton(
                if (isRole) t("Remove Role") else t("Remove Member"),
                modifier = Modifier.fillMaxWidth(),
                kind = ButtonKind.DANGER,
                onClick = { vm.removeOverwrite(channel.id, targetId); vm.nav.pop() },
            )
        }
    }
}

// ---- Webhooks ----

@Composable
private fun WebhooksPage(vm: AppViewModel, channel: Channel) {
    val p = DC.p
    // The webhook list lives only in memory and is refilled from the server. It starts empty after
    // recreation until the fetch completes.
    val hooks = remember { mutableStateListOf<JsonObject>() }
    val tickState = remember { mutableStateOf(0) }; var tick by tickState
    // The effect runs on first composition and again each time tick changes. Bumping tick is how a
    // reload is requested.
    LaunchedEffect(tick) {
        // A failed fetch is swallowed, and the list keeps whatever it showed before.
        runCatching {
            vm.rest.channelWebhooks(channel.id)
        }.onSuccess {
            // Clearing before adding replaces the list instead of appending duplicates on each
            // reload.
            hooks.clear()
            hooks.addAll(it)
        }
    }
    Page(t("Webhooks"), { vm.nav.pop() }, subtitle = "#" + (channel.name ?: "")) {
        Text(
            t("Webhooks are a simple way to post messages from other apps and websites into this channel."),
            modifier = Modifier.padding(vertical = 8.dp),
            color = p.muted, fontSize = 14.sp,
        )
        DButton(
            t("New Webhook"), modifier = Modifier.fillMaxWidth(), icon = Icons.Filled.Add,
            onClick = {
                vm.launch {
                    // A new webhook is created with a fixed localized default name. tick is bumped
                    // only after the call returns, which makes the effect above fetch the updated
                    // list.
                    vm.rest.createWebhook(channel.id, t("Captain Hook"))
                    tick++
                }
            },
        )
        Spacer(Modifier.height(12.dp))
        // WebhookRows receives the tick holder so that its rows can request a reload. It returns a
        // lambda that is invoked with the Group's scope as receiver.
        Group { WebhookRows(hooks, p, vm, tickState).invoke(this) }
    }
}
