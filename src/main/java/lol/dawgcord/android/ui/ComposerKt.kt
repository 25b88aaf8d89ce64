/*
 * A message composer for one channel. Text lives in a draft state seeded from vm.drafts, and each
 * edit made outside message editing is mirrored back into vm.drafts. Effects react to a change of
 * the edited message, a change of the reply target, and insertions from outside such as emoji
 * picks or a backspace. Inserted emoji and mentions appear in readable form, and the mentions map
 * turns them back into raw markup on send. Above the input row sit command suggestions, token
 * suggestions, an edit or reply banner, pending files and a slowmode line, and local flags open
 * the attach, poll, apps and command sheets.
 */
package lol.dawgcord.android.ui

import android.icu.text.BreakIterator
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

// Inserting this value deletes the grapheme before the cursor instead of inserting text.
const val BACKSPACE = "\b"

// Finds the @mention, #channel or :emoji token the cursor is currently typing, if any.
private fun currentToken(v: TextFieldValue): Token? {
    // The token is read at the start of the selection, so a range selection is treated as a cursor
    // at its left edge, and a cursor at position 0 yields nothing.
    val cursor = v.selection.start
    // Guards against a stale selection that points past the end of the text.
    if (cursor <= 0 || cursor > v.text.length) return null
    val before = v.text.substring(0, cursor)
    // Only the nearest trigger before the cursor counts, so in "@a:bc" the ':' is chosen, not the
    // '@'.
    val at = before.indexOfLast { it == '@' || it == '#' || it == ':' }
    if (at < 0) return null
    // '@' and '#' must open the text or follow whitespace, so "a@b" yields null, while ':' skips
    // this check and is tested on the next line.
    if (at > 0 && !before[at - 1].isWhitespace() && before[at] != ':') return null
    // A ':' directly after a letter or digit is not a token, so "abc:sm" yields null but "(:sm"
    // does not.
    if (before[at] == ':' && at > 0 && before[at - 1].isLetterOrDigit()) return null
    val query = before.substring(at + 1)
    // Whitespace in the query means the token has ended, so "@bob hi" with the cursor at the end
    // yields null.
    if (query.any { it.isWhitespace() }) return null
    // Emoji lookups wait for two query characters. "hi :s" gives nothing, and "hi :sm" gives
    // Token(':', "sm", 3, 6).
    if (before[at] == ':' && query.length < 2) return null
    // The range runs from the trigger index to the cursor, so "hi @bo" with the cursor at 6 gives
    // Token('@', "bo", 3, 6).
    return Token(before[at], query, at, cursor)
}

@Composable
fun Composer(
    vm: AppViewModel,
    channel: Channel,
    focus: FocusRequester,
    pickerOpen: Boolean,
    onTogglePicker: () -> Unit,
    onSent: (String) -> Unit = {},
    insertTick: Pair<Int, String>? = null,
) {
    val p = DC.p
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on channel.id, so switching channels builds a fresh state from that channel's saved
    // draft. The same state object is handed to the suggestion list and to sendDraft so that they
    // write the text this field shows.
    val draft = remember(channel.id) { mutableStateOf(TextFieldValue(vm.drafts[channel.id] ?: "")) }
    var value by draft
    // Maps the text shown in the field to the raw markup that is sent.
    val mentions = remember(channel.id) { mutableStateMapOf<String, String>() }
    // These sheet flags are not keyed on the channel, so an open sheet stays open across a channel
    // switch.
    var attachOpen by remember { mutableStateOf(false) }
    var pollOpen by remember { mutableStateOf(false) }
    var appsOpen by remember { mutableStateOf(false) }
    var commandHit by remember { mutableStateOf<CommandHit?>(null) }
    val recording = rememberVoiceRecording(vm)
    val pickMedia = rememberMediaPicker { uris -> uris.forEach { vm.attach(it) } }
    val pickFile = rememberFilePicker { uris -> uris.forEach { vm.attach(it) } }
    val takePhoto = rememberCamera(vm)
    // An edit in progress only applies when the edited message belongs to this channel.
    val editing = vm.editing?.takeIf { it.channelId == channel.id }

    // Starting an edit loads the message content with the cursor at its end, and ending it
    // restores the saved draft. This works because drafts are never written while editing.
    LaunchedEffect(editing?.id) {
        value = if (editing != null) {
            val s = vm.contentOf(editing)
            TextFieldValue(s, TextRange(s.length))
        } else {
            TextFieldValue(vm.drafts[channel.id] ?: "")
        }
        // runCatching covers requestFocus throwing when the requester is not yet attached to a
        // focusable node.
        if (editing != null) runCatching { focus.requestFocus() }
    }

    LaunchedEffect(vm.replyingTo?.id) {
        if (vm.replyingTo != null) runCatching { focus.requestFocus() }
    }

    // Keyed on the whole pair, so inserting the same text twice needs a different Int, or the
    // effect will not run again.
    LaunchedEffect(insertTick) {
        val text = insertTick?.second ?: return@LaunchedEffect
        // Clamped because the selection may not match the text after an outside update.
        val pos = value.selection.start.coerceIn(0, value.text.length)
        if (text == BACKSPACE) {
            if (pos == 0) return@LaunchedEffect
            val breaks = BreakIterator.getCharacterInstance()
            breaks.setText(value.text)
            // preceding() returns the previous grapheme boundary, so a multi-unit emoji is removed
            // whole. For "a👍" with pos 3 it gives 1, and both UTF-16 units go. If it returns -1,
            // one unit is removed instead.
            val start = breaks.preceding(pos).takeIf { it != -1 } ?: (pos - 1)
            val s = value.text.removeRange(start, pos)
            value = TextFieldValue(s, TextRange(start))
            if (editing == null) vm.drafts[channel.id] = s
            return@LaunchedEffect
        }
        // Custom emoji markup, animated or not, is shown by name, so "<a:party:123>" is shown as
        // ":party:".
        val emoji = Regex("^<a?:(\\w+):\\d+>$").find(text)
        // Matches a user mention with an optional '!' and keeps any trailing whitespace as group
        // 2.
        val mention = Regex("^<@!?(\\d+)>(\\s*)$").find(text)
        val shown = when {
            emoji != null -> ":${emoji.groupValues[1]}:"
            mention != null -> "@" + vm.nameIn(channel.guildId, mention.groupValues[1]) + mention.groupValues[2]
            else -> text
        }
        // Only emoji and mentions are recorded in mentions, so plain inserted text is sent
        // unchanged.
        if (emoji != null) mentions[shown] = text
        // The key is trimmed so the trailing space is not part of the replacement, and the raw
        // form drops the '!'. For example, "<@!42> " is shown as "@Name " and stored as "@Name" →
        // "<@42>".
        if (mention != null) mentions[shown.trimEnd()] = "<@${mention.groupValues[1]}>"
        val s = value.text.substring(0, pos) + shown + value.text.substring(pos)
        // The cursor lands just after the inserted text.
        value = TextFieldValue(s, TextRange(pos + shown.length))
        if (editing == null) vm.drafts[channel.id] = s
        if (mention != null) runCatching { focus.requestFocus() }
    }

    // A non-null reason is composable content that replaces the whole composer, and return@Column
    // skips everything below it.
    val blocked = vm.blockedReason(channel)
    Column(Modifier.fillMaxWidth()) {
        if (blocked != null) {
            blocked()
            return@Column
        }

        // Command mode needs a leading '/', a single line, at most three spaces and no edit in
        // progress. The slash is dropped, so "/ban user" queries "ban user".
        val slash = value.text
            .takeIf { it.startsWith("/") && !it.contains('\n') && it.count { c -> c == ' ' } <= 3 && editing == null }
            ?.drop(1)
        if (slash != null) {
            CommandSuggestions(vm, channel, slash) { hit ->
                value = TextFieldValue("")
                vm.drafts.remove(channel.id)
                keyboard?.hide()
                commandHit = hit
            }
        }

        // Recomputed on every recomposition from the current text and cursor, so suggestions
        // follow each keystroke.
        val token = currentToken(value)
        val suggestions = rememberSuggestions(vm, channel, token)
        AnimatedVisibility(
            visible = token != null && suggestions.isNotEmpty(),
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            // SuggestionListContent returns content that is invoked here with this
            // AnimatedVisibility scope as its argument.
            SuggestionListContent(p, suggestions, vm, channel, token, mentions, draft, editing)(this)
        }

        val replyingTo = vm.replyingTo?.takeIf { it.channelId == channel.id }
        // When an edit and a reply are both active, the edit banner wins.
        if (editing != null || replyingTo != null) {
            val onyx = DC.onyx
            Row(
                Modifier.fillMaxWidth().background(onyx.surfaceHigher)
                    .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (editing != null) {
                    Text(t("Editing message"), Modifier.weight(1f), color = onyx.text, fontSize = 13.sp)
                    Icon(
                        Icons.Filled.Close, t("Cancel"),
                        Modifier.size(22.dp).clickable { vm.editing = null },
                        tint = onyx.icon,
                    )
                } else if (replyingTo != null) {
                    Text(t("Replying to"), color = onyx.muted, fontSize = 13.sp)
                    Spacer(Modifier.width(4.dp))
                    Text(
                        vm.nameIn(channel.guildId, replyingTo.author.id),
                        Modifier.weight(1f),
                        color = onyx.header,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The ping toggle is only offered when replying to someone other than the
                    // current user.
                    if (replyingTo.author.id != vm.me?.id) {
                        Row(
                            Modifier.clip(CircleShape).clickable { vm.replyPing = !vm.replyPing }
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Filled.AlternateEmail, null, Modifier.size(16.dp),
                                tint = if (vm.replyPing) p.brandText else onyx.muted,
                            )
                            Spacer(Modifier.width(2.dp))
                            Text(
                                if (vm.replyPing) t("ON") else t("OFF"),
                                color = if (vm.replyPing) p.brandText else onyx.muted,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                    Icon(
                        Icons.Filled.Close, t("Cancel"),
                        Modifier.size(22.dp).clickable { vm.replyingTo = null },
                        tint = onyx.icon,
                    )
                }
            }
        }

        // Pending files are hidden while editing, because an edit sends text only.
        if (vm.pendingFiles.isNotEmpty() && editing == null) {
            LazyRow(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Copies the list before handing it to itemsIndexed.
                val files = vm.pendingFiles.toList()
                itemsIndexed(files) { index, file -> PendingFile(vm, index, file) }
            }
        }

        val slowLeft = vm.slowmodeLeft(channel)
        // The slowmode line appears only in channels with a rate limit, and it shows either the
        // remaining time or a generic notice.
        if (channel.rateLimit > 0) {
            // Ticks once a second so the remaining slowmode time is recomputed.
            var tick by remember { mutableIntStateOf(0) }
            // The loop runs for as long as this stays composed and restarts whenever slowLeft
            // crosses zero. Each tick changes the remember key below, so slowmodeLeft is read
            // again once a second.
            LaunchedEffect(slowLeft > 0) {
                while (true) {
                    delay(1000L)
                    tick++
                }
            }
            val left = remember(slowLeft, tick) { vm.slowmodeLeft(channel) }
            Row(Modifier.padding(start = 16.dp, top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Timer, null, Modifier.size(13.dp), tint = p.muted)
                Spacer(Modifier.width(4.dp))
                Text(
                    if (left > 0) t("Slowmode: %s", formatDuration(left)) else t("Slowmode is enabled"),
                    color = p.muted,
                    fontSize = 12.sp,
                )
            }
        }

        // Channels without a guild skip the permission checks for attachments and voice messages.
        val canAttach = channel.guildId == null || vm.can(channel, Perm.ATTACH_FILES)
        val canVoice = editing == null && (channel.guildId == null || vm.can(channel, Perm.SEND_VOICE_MESSAGES))
        // True when the text is non-blank, or when the text is blank but files are pending and no
        // edit is active. With blank text and one file this gives true, and false while editing.
        val hasContent = !(value.text.isBlank() && (vm.pendingFiles.isEmpty() || editing != null))
        // Sending goes through sendDraft with the shared mentions map and draft state.
        val send = { sendDraft(vm, mentions, draft) }
        val focusManager = LocalFocusManager.current
        Row(
            Modifier.fillMaxWidth().padding(start = 10.dp, top = 6.dp, end = 10.dp, bottom = 8.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            if (recording.active) {
                RecordingBar(
                    recording,
                    Modifier.weight(1f).heightIn(min = 48.dp).clip(RoundedCornerShape(18.dp)).background(p.input),
                )
            } else {
                Row(
                    Modifier.weight(1f).heightIn(min = 48.dp).clip(RoundedCornerShape(18.dp)).background(p.input)
                        .padding(start = 4.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier.size(36.dp).clip(CircleShape).clickable(enabled = editing == null && canAttach) {
                            keyboard?.hide()
                            attachOpen = true
                        },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            DIcons.plus, t("Attach"), Modifier.size(24.dp),
                            tint = if (editing == null && canAttach) p.icon else p.iconMuted,
                        )
                    }
                    Spacer(Modifier.width(4.dp))
                    Box(Modifier.weight(1f).padding(vertical = 11.dp)) {
                        // The placeholder is drawn under the field only when it is empty, because
                        // BasicTextField draws no hint of its own.
                        if (value.text.isEmpty()) {
                            Text(
                                t("Message %s", channelLabel(vm, channel)),
                                color = p.placeholder,
                                fontSize = 16.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        BasicTextField(
                            value = value,
                            onValueChange = {
                                if (editing == null && it.text != value.text && it.text.isNotEmpty()) vm.onTyping()
                                value = it
                                if (editing == null) vm.drafts[channel.id] = it.text
                            },
                            modifier = Modifier.fillMaxWidth().focusRequester(focus).onFocusChanged {
                                // Focusing the text field closes an open emoji picker.
                                if (it.isFocused && pickerOpen) onTogglePicker()
                            },
                            textStyle = TextStyle(color = p.text, fontSize = 16.sp),
                            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                            maxLines = 6,
                            cursorBrush = SolidColor(p.brand),
                        )
                    }
                    // The shop shortcut only appears on an empty field outside editing.
                    if (value.text.isEmpty() && editing == null) {
                        Box(
                            Modifier.size(36.dp).clip(CircleShape).clickable {
                                keyboard?.hide()
                                vm.nav.push(Route.Shop)
                            },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(DIcons.gift, t("Shop"), Modifier.size(22.dp), tint = p.icon)
                        }
                    }
                    Box(
                        Modifier.size(36.dp).clip(CircleShape).clickable {
                            // Order matters here. When opening the picker, focus is cleared first,
                            // so the focus handler above does not close the picker again. When
                            // closing it, the picker is shut before focus returns.
                            if (pickerOpen) {
                                onTogglePicker()
                                runCatching { focus.requestFocus() }
                                keyboard?.show()
                            } else {
                                keyboard?.hide()
                                focusManager.clearFocus()
                                onTogglePicker()
                            }
                        },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            if (pickerOpen) DIcons.keyboard else DIcons.emoji,
                            if (pickerOpen) t("Keyboard") else t("Emoji"),
                            Modifier.size(22.dp),
                            tint = if (pickerOpen) p.brandText else p.icon,
                        )
                    }
                }
                Spacer(Modifier.width(8.dp))
            }
            if (hasContent && !recording.active) {
                // A long press sends silently. Each shown form is swapped for its raw markup
                // first, so "hi @Name" with "@Name" → "<@42>" becomes "hi <@42>". The field and
                // the mentions map are then cleared.
                Box(
                    Modifier.size(48.dp).clip(RoundedCornerShape(16.dp)).background(p.brand).combinedClickable(
                        onLongClick = {
                            val content = mentions.entries.fold(value.text) { acc, (shown, raw) -> acc.replace(shown, raw) }
                            vm.send(content, silent = true)
                            value = TextFieldValue("")
                            mentions.clear()
                        },
                        onClick = send,
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    // While editing, the button shows a check instead of the send icon, though it
                    // triggers the same send action.
                    Icon(
                        if (editing != null) DIcons.check else DIcons.send, t("Send"),
                        Modifier.size(22.dp), tint = Color.White,
                    )
                }
            } else if (canVoice) {
                Box(
                    Modifier.size(48.dp).clip(RoundedCornerShape(16.dp))
                        .background(if (recording.active) Color.Transparent else p.input),
                    contentAlignment = Alignment.Center,
                ) {
                    MicButton(recording)
                }
            } else {
                // Otherwise a dimmed send icon without a click handler fills the slot.
                Box(
                    Modifier.size(48.dp).clip(RoundedCornerShape(16.dp)).background(p.input),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(DIcons.send, t("Send"), Modifier.size(20.dp), tint = p.iconMuted)
                }
            }
        }

        // The callbacks passed to the sheet open the poll sheet, close the sheet, and open the
        // apps sheet. A thread action is passed only when canCreateThreads is true, and null
        // otherwise.
        if (attachOpen) {
            AttachSheet(
                vm, channel, takePhoto, pickMedia, pickFile,
                {
                    attachOpen = false
                    pollOpen = true
                },
                { attachOpen = false },
                {
                    attachOpen = false
                    appsOpen = true
                },
                if (vm.canCreateThreads(channel)) {
                    { ThreadUi.createIn = channel.id }
                } else {
                    null
                },
            )
        }
        if (pollOpen) {
            CreatePollSheet(vm, { pollOpen = false })
        }
        if (appsOpen) {
            // Choosing an app command closes the apps sheet and opens the command sheet with an
            // empty path.
            AppsSheet(vm, channel, { appsOpen = false }, { app, cmd ->
                appsOpen = false
                commandHit = CommandHit(app, cmd, emptyList())
            })
        }
        // Wrapping in key(hit.key) gives each different hit a fresh CommandSheet with its own
        // remembered state.
        commandHit?.let { hit ->
            key(hit.key) {
                CommandSheet(vm, channel, hit.app, hit.command, hit.path, { commandHit = null })
            }
        }
    }
}
