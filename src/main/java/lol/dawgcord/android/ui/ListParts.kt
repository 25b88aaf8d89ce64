/*
 * Draws the list rows of the main screens from AppViewModel state: channel and category lines, a
 * server header, people in a voice channel, DM and friend rows, people in search, activity cards,
 * the start-of-channel banner and call tiles. Each row reads what it needs from the view model at
 * composition, such as the open channel, unread and mute state, mention counts, presences and
 * voice states. Taps go back out as route pushes or view-model calls. Voice rows and call tiles
 * also read the app-wide voice object for speaking state, camera tracks, volumes and effects. Two
 * private helpers are shared by the rows: one picks a channel icon and one draws the capped
 * mention count.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.HeadsetOff
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Activity
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Relationship
import lol.dawgcord.android.data.VoiceState
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/**
 * The checks run in order. A channel that is both voice and forum gets the voice icon, and
 * anything that matches nothing gets the tag icon.
 */
private fun channelGlyph(c: Channel): ImageVector = when {
    c.isVoice -> Icons.AutoMirrored.Filled.VolumeUp
    c.isForum -> Icons.Filled.Forum
    c.type == Channel.NEWS -> Icons.Filled.Campaign
    c.isThread -> Icons.AutoMirrored.Filled.Chat
    else -> Icons.Filled.Tag
}

/** The mention count as a red pill, when there is one. */
@Composable
private fun MentionPill(n: Int) {
    // Zero or negative counts draw nothing, so callers can pass 0 when a channel has no entry.
    if (n <= 0) return
    // Counts above 99 are capped. For example, 150 shows "99+" and 42 shows "42".
    Text(if (n > 99) "99+" else "$n", Modifier.clip(CircleShape).background(DC.p.notification).padding(horizontal = 6.dp),
        color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/** A line of the channel list: icon, name, unread weight and mentions. Voice channels open the call. */
@Composable
fun ChannelRow(vm: AppViewModel, c: Channel, thread: Boolean = false) {
    val p = DC.p
    // open is true for the channel currently shown, and only that row gets the selected
    // background.
    val open = vm.openChannelId == c.id
    // Voice channels and muted channels are never drawn as unread, even when the view model
    // reports them unread.
    val unread = !c.isVoice && vm.isUnread(c) && !vm.isChannelMuted(c)
    val muted = vm.isChannelMuted(c)
    Row(
        Modifier.fillMaxWidth().padding(start = if (thread) 36.dp else 8.dp, end = 8.dp, top = 1.dp, bottom = 1.dp)
            .clip(RoundedCornerShape(8.dp)).background(if (open) p.selected else Color.Transparent)
            .pressable(onLongClick = { channelSheet = c }) {
                // A tap on a voice channel pushes the voice route instead of opening the channel
                // as text.
                if (c.isVoice) vm.nav.push(Route.Voice(c.id)) else vm.openChannel(c)
            }.padding(horizontal = 8.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Thread rows are indented further (36 dp against 8 dp) and use a 16 dp icon instead of 20
        // dp. A muted channel's icon uses the subtle icon colour.
        Icon(channelGlyph(c), null, Modifier.size(if (thread) 16.dp else 20.dp), tint = if (muted) p.iconSubtle else p.channelIcon)
        Spacer(Modifier.width(8.dp))
        // Open or unread comes first, then muted, then the plain channel colour. So an open
        // channel that is muted still gets the header colour.
        Text(c.name ?: "", Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 15.sp,
            color = when { open || unread -> p.header; muted -> p.subtle; else -> p.channel },
            fontWeight = if (unread) FontWeight.SemiBold else FontWeight.Medium)
        // A channel with no entry in mentionCounts passes 0 and shows no pill.
        MentionPill(vm.mentionCounts[c.id] ?: 0)
    }
}

/** A category header: chevron (turned while collapsed), the name, and "+" for those who can add channels. */
@Composable
fun CategoryRow(vm: AppViewModel, category: Channel, collapsed: Boolean) {
    val p = DC.p
    Row(Modifier.fillMaxWidth().padding(start = 12.dp, end = 8.dp, top = 14.dp, bottom = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        // When collapsed the arrow points right; when expanded it points down.
        Icon(if (collapsed) Icons.Filled.KeyboardArrowRight else Icons.Filled.KeyboardArrowDown, null, Modifier.size(16.dp), tint = p.muted)
        Spacer(Modifier.width(2.dp))
        Text((category.name ?: "").uppercase(), Modifier.weight(1f), color = p.muted, fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        val gid = category.guildId
        // The add button appears only when the category has a guild id and the view model grants
        // MANAGE_CHANNELS on it. Copying guildId into gid keeps a non-null value inside the click
        // lambda.
        if (gid != null && vm.can(category, Perm.MANAGE_CHANNELS)) {
            Icon(Icons.Filled.Add, t("Create Channel"), Modifier.size(28.dp).clip(CircleShape)
                .pressable { vm.nav.push(Route.CreateChannel(gid, category.id)) }.padding(6.dp), tint = p.muted)
        }
    }
}

/** The top of a server's channel list: banner, name and badges; a tap opens the server sheet. */
@Composable
fun GuildHeader(vm: AppViewModel, g: Guild) {
    val p = DC.p
    // The whole header, banner included, is one press target, and pressing it sets
    // serverSheetGuildId to this guild.
    Column(Modifier.fillMaxWidth().pressable { vm.serverSheetGuildId = g.id }) {
        // The banner is drawn only when the endpoint returns a value. It fills the width at 120 dp
        // tall and is cropped to fit.
        vm.endpoints.guildBanner(g)?.let { AsyncImage(it, null, Modifier.fillMaxWidth().height(120.dp), contentScale = ContentScale.Crop) }
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f, false) lets a long name shrink and ellipsize without stretching a short
            // one, so the badges and arrow stay right next to the name.
            Text(g.name, Modifier.weight(1f, false), color = p.header, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.width(6.dp))
            GuildBadges(g.features, g.premiumTier)
            Icon(Icons.Filled.KeyboardArrowRight, null, Modifier.size(20.dp), tint = p.muted)
        }
        // The member line is skipped when memberCount is null.
        g.memberCount?.let { Text(plural(it, "%d Member", "%d Members"), Modifier.padding(start = 16.dp, bottom = 8.dp), color = p.muted, fontSize = 13.sp) }
    }
}

/** The people in a voice channel, under its row; speaking ones get a ring. */
@Composable
fun VoiceUsers(vm: AppViewModel, c: Channel, users: List<VoiceState>) {
    val p = DC.p
    // Speaking state comes from the app-wide voice object, not from the view model.
    val voice = DawgcordApp.instance.voice
    Column(Modifier.fillMaxWidth().padding(start = 44.dp, end = 8.dp, bottom = 4.dp)) {
        // Each row reads speaking for its own user id, and a missing entry counts as not speaking.
        users.forEach { s ->
            val speaking = voice.speaking[s.userId] == true
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).pressable { vm.openProfile(s.userId, c.guildId) }.padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The ring is a 2 dp border on a 24 dp box holding a 20 dp avatar. When not
                // speaking the border is transparent, so the row keeps the same size.
                Box(Modifier.size(24.dp).border(2.dp, if (speaking) p.speaking else Color.Transparent, CircleShape).padding(2.dp)) {
                    UserAvatar(vm, s.userId, 20.dp, guildId = c.guildId, showStatus = false)
                }
                Spacer(Modifier.width(8.dp))
                Text(vm.nameIn(c.guildId, s.userId), Modifier.weight(1f), color = p.channel, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The markers are drawn in a fixed order: camera, LIVE tag, muted, then deafened.
                if (s.selfVideo) Icon(Icons.Filled.Videocam, null, Modifier.size(16.dp), tint = p.iconMuted)
                if (s.selfStream) Text(t("LIVE"), Modifier.padding(horizontal = 4.dp).clip(RoundedCornerShape(4.dp)).background(p.danger).padding(horizontal = 4.dp),
                    color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                if (s.muted) Icon(Icons.Filled.MicOff, null, Modifier.size(16.dp), tint = p.iconMuted)
                if (s.deafened) Icon(Icons.Filled.HeadsetOff, null, Modifier.size(16.dp), tint = p.iconMuted)
            }
        }
    }
}

/** A direct message in the list: avatar, name, last message (as the preview setting allows) and unread state. */
@Composable
fun DmRow(vm: AppViewModel, channel: Channel) {
    val p = DC.p
    // In a one-to-one DM the first recipient is the other person.
    val other = channel.recipients.firstOrNull()
    val unread = vm.isUnread(channel) && !vm.isChannelMuted(channel)
    // The preview uses the last message the view model holds for this channel, and is null when
    // none is loaded.
    val last = vm.messages[channel.id]?.lastOrNull()
    // When dmPreviews is "all", any last message is previewed. When it is "unread", a preview
    // shows only while the channel is unread, and any other value shows none. System text takes
    // precedence over content, and a blank result falls back to the first attachment's file name,
    // or to an empty string.
    val preview = last?.takeIf { vm.dmPreviews == "all" || (vm.dmPreviews == "unread" && unread) }
        ?.let { m -> (systemText(vm, m) ?: vm.contentOf(m)).ifBlank { m.attachments.firstOrNull()?.filename.orEmpty() } }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 1.dp).clip(RoundedCornerShape(10.dp))
            .background(if (vm.openChannelId == channel.id) p.selected else Color.Transparent)
            .pressable(onLongClick = { channelSheet = channel }) { vm.openChannel(channel) }
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A group DM, or a DM with no recipients, uses the group icon. Otherwise the other
        // person's avatar is drawn from the recipient already in hand.
        if (channel.type == Channel.GROUP_DM || other == null) GroupIcon(vm, channel, 40.dp)
        else UserAvatar(vm, other.id, 40.dp, user = other)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(channel.title, color = if (unread) p.header else p.channel, fontSize = 15.sp,
                fontWeight = if (unread) FontWeight.Bold else FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The subtitle is tried in order: first the preview, then for a group DM a member
            // count that adds one to the recipients (2 recipients gives "3 Members"), then the
            // other person's custom status.
            val sub = preview ?: if (channel.type == Channel.GROUP_DM) plural(channel.recipients.size + 1, "%d Member", "%d Members")
                else other?.let { vm.presences[it.id]?.customStatus }
            // A null or blank subtitle draws nothing, so the row shows just the title.
            if (!sub.isNullOrBlank()) Text(sub, color = p.muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        MentionPill(vm.mentionCounts[channel.id] ?: 0)
    }
}

/** A relationship in the friends list, with the actions its kind allows. */
@Composable
fun FriendRow(vm: AppViewModel, r: Relationship, joinVoice: (String, String) -> Unit) {
    val p = DC.p
    val presence = vm.presences[r.userId]
    // inVoice holds the channel id from the user's current voice state, or null when they are not
    // in voice.
    val inVoice = vm.voiceStates[r.userId]?.channelId
    Row(Modifier.fillMaxWidth().pressable { vm.openProfile(r.userId, null) }.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        UserAvatar(vm, r.userId, 40.dp, user = r.user)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A nickname set on the relationship takes precedence over the name the view model
            // resolves.
            Text(r.nickname ?: vm.nameIn(null, r.userId), color = p.header, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Request and blocked types show fixed text. Every other type shows the activity line
            // first, then the custom status, then the label for the user's status.
            val sub = when (r.type) {
                3 -> t("Incoming Friend Request"); 4 -> t("Outgoing Friend Request"); 2 -> t("Blocked")
                else -> presence?.activity?.let { activityLine(it) } ?: presence?.customStatus ?: statusLabel(vm.statusOf(r.userId))
            }
            Text(sub, color = p.muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The actions depend on the type. Type 1 gets Message, plus Join Voice while in a voice
        // channel. Type 3 gets Accept and Ignore, type 4 gets Cancel and type 2 gets Unblock. Any
        // other type gets no action.
        when (r.type) {
            1 -> {
                // joinVoice receives the user id first and the voice channel id second.
                if (inVoice != null) CircleAction(Icons.AutoMirrored.Filled.VolumeUp, t("Join Voice"), { joinVoice(r.userId, inVoice) }, 36.dp, p.positive)
                Spacer(Modifier.width(8.dp))
                CircleAction(Icons.AutoMirrored.Filled.Chat, t("Message"), { vm.openDm(r.userId) }, 36.dp)
            }
            3 -> {
                CircleAction(Icons.Filled.Check, t("Accept"), AddFriendAction(vm, r), 36.dp, p.positive)
                Spacer(Modifier.width(8.dp))
                // The same RemoveRelationshipAction(vm, r) serves Ignore here, Cancel for outgoing
                // requests and Unblock for blocked users.
                CircleAction(Icons.Filled.Close, t("Ignore"), RemoveRelationshipAction(vm, r), 36.dp, p.danger)
            }
            4 -> CircleAction(Icons.Filled.Close, t("Cancel"), RemoveRelationshipAction(vm, r), 36.dp)
            2 -> DButton(t("Unblock"), RemoveRelationshipAction(vm, r), kind = ButtonKind.SECONDARY, small = true)
        }
    }
}

/** A person in search: a tap filters the results by them; in DMs they can be messaged from here. */
@Composable
internal fun PersonRow(vm: AppViewModel, route: Route.Search, hit: PersonHit, dmMode: Boolean, onFilter: (String) -> Unit) {
    val p = DC.p
    // A tap hands the hit's id to onFilter instead of opening a profile.
    Row(Modifier.fillMaxWidth().pressable { onFilter(hit.id) }.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The avatar is resolved in the search route's guild, so guild-specific avatars apply when
        // searching a server.
        UserAvatar(vm, hit.id, 36.dp, guildId = route.guildId)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(hit.name, color = p.header, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank handle is skipped, leaving only the name.
            if (hit.handle.isNotBlank()) Text(hit.handle, color = p.muted, fontSize = 13.sp, maxLines = 1)
        }
        // The message button shows only in DM mode and never on the signed-in user's own entry.
        if (dmMode && hit.id != vm.me?.id) CircleAction(Icons.AutoMirrored.Filled.Chat, t("Message"), { vm.openDm(hit.id) }, 36.dp)
    }
}

/** A friend's current activity, as a card in the Active Now row. */
@Composable
fun ActiveNowCard(vm: AppViewModel, userId: String, activity: Activity) {
    val p = DC.p
    // The card has a fixed 200 dp width, so cards line up evenly in a horizontal row. A tap opens
    // the user's profile with no guild.
    Column(Modifier.width(200.dp).clip(RoundedCornerShape(14.dp)).background(p.card).pressable { vm.openProfile(userId, null) }.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserAvatar(vm, userId, 32.dp)
            Spacer(Modifier.width(8.dp))
            Text(vm.nameIn(null, userId), color = p.header, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(8.dp))
        // The activity line is always shown. Under it comes details if set, else state, else
        // nothing.
        Text(activityLine(activity), color = p.text, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        (activity.details ?: activity.state)?.let { Text(it, color = p.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
    }
}

/** The start of a channel's history: who or what it is, and how it begins. */
@Composable
fun ChannelWelcome(vm: AppViewModel, channel: Channel) {
    val p = DC.p
    // other is set only for a channel of the DM type with exactly one recipient; otherwise it
    // stays null.
    val other = channel.recipients.singleOrNull()?.takeIf { channel.type == Channel.DM }
    Column(Modifier.fillMaxWidth().padding(16.dp, 24.dp, 16.dp, 12.dp)) {
        // A single-recipient DM shows that person's avatar, and any other DM shows the group icon.
        // Non-DM channels get their channel glyph on a 64 dp circle.
        when {
            other != null -> UserAvatar(vm, other.id, 80.dp, user = other, showStatus = false)
            channel.isDm -> GroupIcon(vm, channel, 80.dp)
            else -> Box(Modifier.size(64.dp).clip(CircleShape).background(p.modNormal), contentAlignment = Alignment.Center) {
                Icon(channelGlyph(channel), null, Modifier.size(40.dp), tint = p.header)
            }
        }
        Spacer(Modifier.height(12.dp))
        // DMs use the channel title. Other channels use the welcome text with the channel name, or
        // an empty name if it is missing.
        Text(if (channel.isDm) channel.title else t("Welcome to #%s!", channel.name ?: ""), color = p.header, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        other?.handle?.let { Text(it, color = p.text, fontSize = 16.sp) }
        // The lead-in line follows the same three cases as the icon above, in the same order.
        Text(
            when {
                other != null -> t("This is the beginning of your direct message history with %s.", other.displayName)
                channel.isDm -> t("Welcome to the beginning of the %s group.", channel.title)
                else -> t("This is the start of the #%s channel.", channel.name ?: "")
            }, Modifier.padding(top = 6.dp), color = p.muted, fontSize = 14.sp,
        )
        // The topic is shown only for non-DM channels whose topic is not blank.
        channel.topic?.takeIf { it.isNotBlank() && !channel.isDm }?.let { Text(it, Modifier.padding(top = 4.dp), color = p.text, fontSize = 14.sp) }
    }
}

/** One person's tile in a call: their camera if on, else their avatar; ringed while speaking. */
@Composable
fun ParticipantTile(vm: AppViewModel, channel: Channel, uid: String, modifier: Modifier) {
    val voice = DawgcordApp.instance.voice
    // mine decides the tile colour, where the camera comes from and whether the tile can be
    // tapped.
    val mine = uid == vm.me?.id
    val state = vm.voiceStates[uid]
    // Your own video comes from the local track, and other people's video comes from cameraTracks
    // by user id.
    val camera = if (mine) voice.localVideo else voice.cameraTracks[uid]
    // A missing speaking entry counts as silent, so the border stays transparent.
    val speaking = voice.speaking[uid] == true
    // volume is per-tile state that shows the volume sheet for this participant.
    var volume by remember { mutableStateOf(false) }
    // clickable(!mine) turns off the tap on your own tile, so the volume sheet opens only for
    // other participants.
    Box(modifier.clip(RoundedCornerShape(14.dp)).background(if (mine) CallColors.ownTile else CallColors.tile)
        .border(2.dp, if (speaking) CallColors.green else Color.Transparent, RoundedCornerShape(14.dp)).clickable(!mine) { volume = true }) {
        // A camera track takes the place of the avatar.
        if (camera != null) ZoomableStream(camera, Modifier.fillMaxSize())
        else Box(Modifier.align(Alignment.Center)) { UserAvatar(vm, uid, 72.dp, guildId = channel.guildId, showStatus = false) }
        // A stream key is looked up only for another participant whose voice state has selfStream
        // set. If the lookup returns null, no button is drawn.
        val key = if (!mine && state?.selfStream == true) voice.streamKeyFor(uid) else null
        if (key != null) DButton(t("Watch Stream"), { voice.watch(key) }, Modifier.align(Alignment.TopCenter).padding(8.dp), small = true)
        // The name tag sits bottom-left on half-transparent black, so the white text stays
        // readable over video.
        Row(Modifier.align(Alignment.BottomStart).padding(8.dp).clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = 0.5f))
            .padding(horizontal = 8.dp, vertical = 3.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            if (state?.muted == true) Icon(Icons.Filled.MicOff, null, Modifier.size(14.dp), tint = CallColors.mutedIcon)
            if (state?.deafened == true) Icon(Icons.Filled.HeadsetOff, null, Modifier.size(14.dp), tint = CallColors.mutedIcon)
            Text(vm.nameIn(channel.guildId, uid), color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A soundboard sound or emoji effect sent by this participant, while it lasts: its emoji, or a sound mark.
        voice.effects[uid]?.let { e ->
            val at = Modifier.align(Alignment.TopEnd).padding(8.dp).size(32.dp)
            when {
                // An effect with an emoji id loads that emoji from the endpoint, and one with only
                // a name draws the named emoji. With neither, a sound icon is shown.
                e.emojiId != null -> AsyncImage(vm.endpoints.emoji(e.emojiId), e.emojiName, at)
                e.emojiName != null -> EmojiImage(e.emojiName, 32.dp, at)
                else -> Icon(Icons.AutoMirrored.Filled.VolumeUp, t("Sound"), at, tint = Color.White)
            }
        }
    }
    // Another participant's volume, for this device only.
    if (volume) DSheet(onDismiss = { volume = false }) {
        // The slider starts at the stored volume, or 1f when none is stored, on a 0 to 2 range.
        // Each change goes straight to setUserVolume for this user.
        VolumeSlider(t("Volume"), voice.userVolumes[uid] ?: 1f, 0f..2f, { voice.setUserVolume(uid, it) }, {})
    }
}
