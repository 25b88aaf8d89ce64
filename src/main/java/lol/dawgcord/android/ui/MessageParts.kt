/*
 * Compose rendering of a single chat message and its parts. MessageItem works out reply, edit and
 * mention state, wraps the row in swipe, long-press and double-tap handling, and lays out the
 * avatar, reply line, author line and body. MessageBody then stacks text, forwarded content,
 * attachments, stickers, embeds, poll, components and reactions in that order. MessageAttachments
 * splits attachments into a media grid, voice players and file rows, and EmbedCard draws either
 * bare media or a full card. The select-menu helpers keep picks in a shared SnapshotStateList and
 * send them as one component interaction.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.data.Attachment
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Embed
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.SendState
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * One message of a chat: author line (unless [grouped] under the one before), reply or forward,
 * text, media, files, stickers, embeds, poll, components and reactions. A swipe replies or edits, a
 * long press opens the action sheet, a double tap reacts; [highlighted] flashes it (a jump target).
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun MessageItem(vm: AppViewModel, m: Message, channel: Channel?, grouped: Boolean, highlighted: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    val p = DC.p
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val density = LocalDensity.current
    // Horizontal swipe offset in px, reset for each message id; the whole row is drawn shifted by
    // it.
    val offset = remember(m.id) { Animatable(0f) }
    // Swipe stage shared with the swipe handler: 0 shows no icon, 2 shows the edit icon, and any
    // other positive value shows the reply icon.
    val stage = remember(m.id) { mutableStateOf(0) }
    // Alpha of the highlight layer, which stays 0 unless a flash animates it.
    val flash = remember(m.id) { Animatable(0f) }
    // Restarts whenever highlighted changes, and runs the flash in this effect's scope only when
    // the value is true.
    LaunchedEffect(m.id, highlighted) { if (highlighted) messageItemTapFlashBlock(flash)(this) }
    val myId = vm.me?.id
    val own = m.author.id == myId
    // Replying needs a known channel, a sent non-system message, and either a DM (no guildId) or
    // the send-messages permission; the double-tap reaction uses the same check.
    val canReply = channel != null && !m.isSystem && m.state == SendState.SENT && (channel.guildId == null || vm.can(channel, Perm.SEND_MESSAGES))
    // Only your own sent, non-system messages without a poll can be edited.
    val canEdit = own && !m.isSystem && m.state == SendState.SENT && m.poll == null
    // The message is marked mentioned for @everyone, a direct mention, or a mentioned role the
    // user holds; roles are checked only in guilds and only when logged in.
    val mentioned = m.mentionEveryone || m.mentions.any { it.id == myId } ||
        (m.guildId != null && myId != null && m.mentionRoles.any { it in vm.myRoles(m.guildId) })
    Box(modifier.fillMaxWidth()) {
        // Drawn beneath the row at its right edge, so it shows through as the row is offset.
        if (stage.value > 0) Icon(if (stage.value == 2) Icons.Filled.Edit else Icons.AutoMirrored.Filled.Reply, null,
            Modifier.align(Alignment.CenterEnd).padding(end = 16.dp).size(22.dp), tint = p.brand)
        // offset comes first so the backgrounds, the gesture area and the content all move
        // together. The swipe handler restarts when the message id or the canReply/canEdit pair
        // changes, and it receives 120dp and 56dp converted to px. Long press opens the sheet only
        // for sent messages. When double-tap reacting is off or not allowed, onDoubleClick is
        // null, so single taps aren't held back waiting for a second one. Sending messages are
        // drawn at half alpha, and grouped messages get 1dp of top padding instead of 10dp.
        Row(
            Modifier.offset { IntOffset(offset.value.roundToInt(), 0) }.fillMaxWidth()
                .background(if (mentioned) p.mentionedBg else Color.Transparent)
                .background(p.highlightBg.copy(alpha = flash.value))
                .pointerInput(m.id, canReply to canEdit, messageItemSwipeHandler(vm, scope, m, canReply, canEdit, stage,
                    with(density) { 120.dp.toPx() }, with(density) { 56.dp.toPx() }, haptic, offset))
                .combinedClickable(
                    onLongClick = { if (m.state == SendState.SENT) messageSheet = m },
                    onDoubleClick = if (vm.doubleTapReact && canReply) ({ vm.react(m, vm.doubleTapEmoji) }) else null,
                    onClick = onClick,
                )
                .alpha(if (m.state == SendState.SENDING) 0.5f else 1f)
                .padding(start = 12.dp, end = 12.dp, top = if (grouped) 1.dp else 10.dp, bottom = 1.dp),
        ) {
            // Grouped and system messages get a 40dp gap in place of the avatar, which keeps their
            // text in line with messages that show one. Tapping the avatar opens the author's
            // profile.
            if (grouped || m.isSystem) Spacer(Modifier.width(40.dp))
            else Box(Modifier.clip(RoundedCornerShape(20.dp)).combinedClickable { vm.openProfile(m.author.id, m.guildId) }) {
                UserAvatar(vm, m.author.id, 40.dp, guildId = m.guildId, user = m.author, showStatus = false)
            }
            Spacer(Modifier.width(12.dp))
            // Stacks the reply line first, then the author line (skipped for grouped and system
            // messages), the body, and a failure note for messages that could not be sent.
            Column(Modifier.weight(1f)) {
                MessageReply(vm, m)
                if (!grouped && !m.isSystem) MessageAuthor(vm, m)
                MessageBody(vm, m, channel)
                if (m.state == SendState.FAILED) Text(t("Message could not be sent."), color = p.danger, fontSize = 12.sp)
            }
        }
    }
}

/** Name (in its role colour), tags and time above a message. */
@Composable
private fun MessageAuthor(vm: AppViewModel, m: Message) {
    val p = DC.p
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Uses the role colour only in guilds and only when roleColor returns one; otherwise the
        // header colour.
        val color = m.guildId?.let { vm.roleColor(it, m.author.id) } ?: p.header
        // The name comes from the message nick, then the guild-aware name, then authorName if that
        // is blank. weight(1f, false) lets a long name shrink to an ellipsis while the tags and
        // time keep their room.
        Text(m.nick ?: vm.nameIn(m.guildId, m.author.id).ifBlank { m.authorName }, Modifier.weight(1f, false), color = color,
            fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.width(4.dp))
        UserTags(m.author)
        Spacer(Modifier.width(6.dp))
        Text(vm.formatMessageTime(m.time), color = p.muted, fontSize = 11.sp, maxLines = 1)
    }
}

/** The message this one answers, on a line above it; a tap jumps there. */
@Composable
private fun MessageReply(vm: AppViewModel, m: Message) {
    val p = DC.p
    val ref = m.referenced
    // Nothing is drawn unless there is a referenced message or the reference is marked missing.
    if (ref == null && !m.referencedMissing) return
    // Tapping jumps to the referenced message; for a deleted one it does nothing.
    Row(Modifier.padding(bottom = 2.dp).clip(RoundedCornerShape(6.dp))
        .combinedClickable { ref?.let { openChannelById(vm, it.channelId, it.id) } }, verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.AutoMirrored.Filled.Reply, null, Modifier.size(14.dp), tint = p.muted)
        Spacer(Modifier.width(4.dp))
        if (ref == null) Text(t("Original message was deleted"), color = p.muted, fontSize = 12.sp, fontStyle = FontStyle.Italic)
        else {
            UserAvatar(vm, ref.author.id, 16.dp, guildId = ref.guildId, user = ref.author, showStatus = false)
            Spacer(Modifier.width(4.dp))
            Text(vm.nameIn(ref.guildId, ref.author.id), color = p.header, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(4.dp))
            // Shows the referenced content as one line of plain text. If that is blank, it shows
            // an attachment hint when the message has attachments, and an empty string otherwise.
            Text(plainText(MdContext(vm, ref.guildId), vm.contentOf(ref)).ifBlank { ref.attachments.firstOrNull()?.let { t("Click to see attachment") } ?: "" },
                color = p.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Everything below the author line. */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
private fun MessageBody(vm: AppViewModel, m: Message, channel: Channel?) {
    val p = DC.p
    // The markdown context and link actions are rebuilt only when the guild changes.
    val md = remember(m.guildId) { MdContext(vm, m.guildId) }
    val actions = remember(m.guildId) { MdActions(onUser = { vm.openProfile(it, m.guildId) }, onChannel = { openChannelById(vm, it, null) }) }
    val system = if (m.isSystem) systemText(vm, m) else null
    val text = vm.contentOf(m)
    // The first matching case wins: system text, then the locked placeholder for an encrypted
    // message with no decrypted entry, then the markdown text if it isn't blank; otherwise no text
    // line is drawn.
    when {
        system != null -> Text(system, color = p.muted, fontSize = 14.sp, fontStyle = FontStyle.Italic)
        m.encrypted && vm.decrypted[m.id] == null ->
            Text(t("This message is encrypted. Unlock encryption to read it."), color = p.muted, fontSize = 14.sp, fontStyle = FontStyle.Italic)
        text.isNotBlank() -> MarkdownText(text, md, actions = actions, edited = m.editedTimestamp != null)
    }
    // Invite previews are taken from the same text for every message except system ones.
    if (system == null) InviteLinks(vm, text)
    // A forward is drawn as a quote, and IntrinsicSize.Min lets the 3dp bar fill the column's
    // height. Its embeds are shown without checking the renderEmbeds setting.
    m.forwarded?.let { f ->
        Row(Modifier.padding(top = 4.dp).height(IntrinsicSize.Min)) {
            Box(Modifier.width(3.dp).fillMaxHeight().background(p.border))
            Column(Modifier.padding(start = 8.dp)) {
                Text(t("Forwarded"), color = p.muted, fontSize = 12.sp, fontStyle = FontStyle.Italic)
                if (f.content.isNotBlank()) MarkdownText(f.content, md, actions = actions)
                MessageAttachments(vm, m, f.attachments)
                f.embeds.filter { !it.isEmpty }.forEach { EmbedCard(vm, m, it, md) }
            }
        }
    }
    MessageAttachments(vm, m, m.attachments)
    // Stickers animate only when the sticker animation setting is "always".
    m.stickers.forEach { StickerView(vm, it, Modifier.padding(top = 4.dp).size(160.dp), DC.stickerAnimation == "always") }
    // Embeds and reactions each depend on a text setting that defaults to on; empty embeds are
    // skipped.
    if (vm.textSetting("renderEmbeds", true)) m.embeds.filter { !it.isEmpty }.forEach { EmbedCard(vm, m, it, md) }
    m.poll?.let { PollView(vm, m, it) }
    MessageComponents(vm, m)
    if (vm.textSetting("renderReactions", true) && m.reactions.isNotEmpty()) {
        FlowRow(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A tap toggles the reaction, and a long press opens the reactions sheet for this
            // message and key. Reactions the user has made get their own background, border and
            // text colours.
            m.reactions.forEach { r ->
                Row(Modifier.clip(RoundedCornerShape(8.dp)).background(if (r.me) p.reactionMeBg else p.reactionBg)
                    .border(1.dp, if (r.me) p.reactionMeBorder else p.reactionBorder, RoundedCornerShape(8.dp))
                    .combinedClickable(onLongClick = { vm.setReactionsSheet(m to r.key) }) { toggleReaction(vm, m, r) }
                    .padding(horizontal = 6.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Custom emojis load by id and animate only when both the reaction is animated
                    // and emoji animation is on; other emojis are drawn by name.
                    if (r.emojiId != null) AsyncImage(vm.endpoints.emoji(r.emojiId, r.animated && DC.animateEmoji), r.emojiName, Modifier.size(18.dp))
                    else EmojiImage(r.emojiName, 18.dp)
                    Spacer(Modifier.width(4.dp))
                    Text("${r.count}", color = if (r.me) p.brandText else p.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/** Pictures and videos in a grid, voice messages as players, other files as rows. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MessageAttachments(vm: AppViewModel, m: Message, all: List<Attachment>) {
    if (all.isEmpty()) return
    // Voice messages stay out of the grid even when they count as a picture or video; they are
    // handled below.
    val media = all.filter { (it.isImage || it.isVideo) && !it.isVoiceMessage }
    if (media.isNotEmpty()) {
        // A single item gets a 240dp cell; two or more get 120dp each.
        val cell = if (media.size == 1) 240.dp else 120.dp
        FlowRow(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Opens the lightbox at the tapped index first, then copies the video start time onto
            // the viewer state; if imageViewer is null after opening, nothing is set.
            MediaGridContent(media, vm, cell, m) { index, at ->
                vm.openLightboxAt(media, index)
                vm.imageViewer = vm.imageViewer?.copy(startAtMs = at)
            }
        }
    }
    // Voice messages play with their stored length and waveform.
    all.filter { it.isVoiceMessage }.forEach { a -> VoiceMessagePlayer(a.id, a.durationSecs, a.waveform) { a.url } }
    // Anything that is not a picture, video or voice message becomes a file row.
    all.filter { !it.isImage && !it.isVideo && !it.isVoiceMessage }.forEach { a -> Box(Modifier.padding(top = 4.dp)) { AttachmentRow(a) } }
}

/** A link preview or bot embed: colour bar, provider, author, title, text, fields, picture or video, footer. */
@Composable
private fun EmbedCard(vm: AppViewModel, m: Message, e: Embed, md: MdContext) {
    val p = DC.p
    val uri = LocalUriHandler.current
    // Video takes precedence over image in both layouts.
    val media = e.video ?: e.image
    // Bare media skips the card entirely and returns once it is drawn.
    if (e.isPlainMedia) {
        // Missing dimensions default to 16:9. The height is floored at 1 to avoid dividing by
        // zero, and the ratio is clamped to 0.5..2: 1920x1080 gives 1.78, while 100x1000 gives 0.1
        // and is drawn at 0.5.
        val w = media?.width ?: 16; val h = media?.height ?: 9
        val box = Modifier.padding(top = 4.dp).widthIn(max = 300.dp).aspectRatio((w.toFloat() / h.coerceAtLeast(1)).coerceIn(0.5f, 2f))
        // A video that isn't gifv, or any video when GIF autoplay is off, goes to EmbedVideo; an
        // autoplayed gifv plays inline from its unproxied URL. Without a video, only the thumbnail
        // is shown.
        if (e.video != null && (e.type != "gifv" || !DC.autoplayGifs)) EmbedVideo(vm, e, e.video, box)
        else if (e.video != null) InlineVideo(unproxied(e.video.url), box, true) {}
        else e.thumbnail?.let { EmbedImage(it.url, box.clip(RoundedCornerShape(8.dp))) }
        return
    }
    Row(Modifier.padding(top = 4.dp).widthIn(max = 420.dp).clip(RoundedCornerShape(6.dp)).background(p.embedBg).height(IntrinsicSize.Min)) {
        // The colour bar uses the embed colour, or the border colour when rgb returns null.
        Box(Modifier.width(4.dp).fillMaxHeight().background(rgb(e.color) ?: p.border))
        Column(Modifier.weight(1f).padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            e.providerName?.let { Text(it, color = p.muted, fontSize = 12.sp) }
            e.authorName?.let { a ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    e.authorIcon?.let { EmbedImage(it, Modifier.size(20.dp).clip(RoundedCornerShape(10.dp))); Spacer(Modifier.width(6.dp)) }
                    Text(a, Modifier.combinedClickable { e.authorUrl?.let { runCatching { uri.openUri(it) } } }, color = p.header, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // The title is styled as a link only when it has a url; tapping it without one does
            // nothing.
            e.title?.let { Text(it, Modifier.combinedClickable { e.url?.let { u -> runCatching { uri.openUri(u) } } },
                color = if (e.url != null) p.link else p.header, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            e.description?.let { MarkdownText(it, md, fontSize = 14.sp, jumbo = false) }
            e.fields.forEach { f ->
                Text(f.name, color = p.header, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                MarkdownText(f.value, md, fontSize = 13.sp, jumbo = false)
            }
            when {
                // A video is drawn at 16:9. Otherwise the image is capped at 300dp tall and, when
                // tapped, opens on its own in the viewer.
                e.video != null -> EmbedVideo(vm, e, e.video, Modifier.fillMaxWidth().aspectRatio(16f / 9f))
                e.image != null -> EmbedImage(e.image.url, Modifier.fillMaxWidth().heightIn(max = 300.dp).clip(RoundedCornerShape(4.dp))
                    .combinedClickable { vm.imageViewer = ImageViewerState(listOf(e.image.url), 0) })
            }
            e.footer?.let { Text(it, color = p.muted, fontSize = 11.sp) }
        }
        // The side thumbnail appears only when there is no large image or video.
        if (e.image == null && e.video == null) e.thumbnail?.let { EmbedImage(it.url, Modifier.padding(10.dp).size(72.dp).clip(RoundedCornerShape(4.dp))) }
    }
}

/** The choices of a select menu; up to [max] can be picked (one replaces the other when max is 1). */
@Composable
fun ComponentSelectOptions(options: List<JsonObject>, max: Int, picked: SnapshotStateList<String>) {
    options.forEach { o ->
        val value = o.str("value") ?: return@forEach
        val on = value in picked
        // Unchecking removes the value. With max at 1 or less, a pick replaces the others;
        // otherwise a pick is added only while below max. For example, with max 2 and a and b
        // picked, checking c matches no branch and is ignored, and its row stays off because on is
        // read from picked.
        DToggleRow(o.str("label") ?: value, on, { now ->
            when {
                !now -> picked.remove(value)
                max <= 1 -> { picked.clear(); picked.add(value) }
                picked.size < max -> picked.add(value)
            }
        }, subtitle = o.str("description"), onSurface = false)
    }
}

/** Sends the picked values of a select menu as its interaction. */
suspend fun ComponentSelectSend(vm: AppViewModel, m: Message, c: JsonObject, picked: List<String>) {
    // Any failure is shown as a toast instead of being thrown.
    runCatching {
        vm.componentInteraction(m, buildJsonObject {
            // A missing type defaults to 3 and a missing custom_id to an empty string; values are
            // sent in pick order.
            put("component_type", c.int_("type") ?: 3)
            put("custom_id", c.str("custom_id").orEmpty())
            putJsonArray("values") { picked.forEach { add(it) } }
        })
    }.onFailure { vm.setToast(errorText(it)) }
}
