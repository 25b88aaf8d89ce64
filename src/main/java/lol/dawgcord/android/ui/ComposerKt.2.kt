/*
 * Helpers behind the message composer route draft edits, sends, command picks and panel toggles
 * through Compose state holders, and decide whether a notice replaces the composer. The draft text
 * lives in a MutableState<TextFieldValue> and is mirrored per channel in model.drafts. sendDraft
 * and sendSilently both pass through submit and then reset the draft and the mentions.
 * blockedReason tests conditions in a fixed order and returns the first match as a composable
 * lambda, which Notice draws. channelLabel builds a channel's display title from its type.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.E2ee
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * These extensions only rename .value or .intValue, so each write goes straight into the snapshot
 * state that recomposition observes.
 */
private var MutableState<CommandHit>.commandHit: CommandHit get() = value; set(v) { value = v }

private var MutableState<TextFieldValue>.draftValue: TextFieldValue get() = value; private set(v) { value = v }
private var MutableState<Boolean>.pickerOpenFlag: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.pickerAngleFlag: Boolean get() = value; set(v) { value = v }
private var MutableState<Boolean>.menuOpenFlag: Boolean get() = value; set(v) { value = v }
private var MutableIntState.localRemaining: Int get() = intValue; set(v) { intValue = v }

// Picking a command clears the draft (and its saved copy) and hides the keyboard before running it.
private fun onCommandPicked(
    model: AppViewModel,
    channel: Channel,
    keyboard: SoftwareKeyboardController?,
    draft: MutableState<TextFieldValue>,
    command: MutableState<CommandHit>,
    hit: CommandHit,
) {
    // The saved per-channel copy is cleared too, so the two copies of the draft stay in agreement.
    draft.draftValue = TextFieldValue("")
    model.drafts[channel.id] = ""
    keyboard?.hide()
    // The hit is set only after the draft and keyboard have been reset.
    command.commandHit = hit
}

// A leading "@silent " is stripped from the text and sends the message silently.
internal fun sendDraft(model: AppViewModel, mentions: SnapshotStateMap<String, String>, draft: MutableState<TextFieldValue>) {
    var text = draft.draftValue.text
    var silent = false
    // The match is exact and case-sensitive: "@silent hi" sends "hi" silently, but "@silent" with
    // no trailing space is sent unchanged and not silently.
    if (text.startsWith("@silent ")) {
        text = text.removePrefix("@silent ")
        silent = true
    }
    submit(model, text, mentions, silent)
    draft.draftValue = TextFieldValue("")
    mentions.clear()
}

// While editing a message the channel draft is left alone and no typing event is sent.
private fun onDraftChange(
    editing: Message?,
    model: AppViewModel,
    channel: Channel,
    draft: MutableState<TextFieldValue>,
    value: TextFieldValue,
) {
    // Only a text change updates the saved draft, so a cursor or selection move falls through to
    // the final assignment. Clearing the field saves "" and sends no typing event.
    if (value.text != draft.draftValue.text && editing == null) {
        model.drafts[channel.id] = value.text
        if (value.text.isNotEmpty()) {
            model.onTyping()
        }
    }
    // The value is always stored, so cursor moves and edits made while editing a message are kept.
    draft.draftValue = value
}

// Closing the panel gives focus and the keyboard back to the text field; opening it hides both first.
private fun onPanelToggle(
    panelOpen: Boolean,
    toggle: () -> Unit,
    keyboard: SoftwareKeyboardController?,
    focusManager: FocusManager,
    focusRequester: FocusRequester,
) {
    // A true panelOpen means the panel is showing, so this branch closes it. The toggle runs
    // before focus is requested. runCatching swallows the exception requestFocus throws when the
    // requester is not attached to a focusable node.
    if (panelOpen) {
        toggle()
        runCatching { focusRequester.requestFocus() }
        keyboard?.show()
    } else {
        // The keyboard and focus are cleared before the panel opens.
        keyboard?.hide()
        focusManager.clearFocus()
        toggle()
    }
}

private fun sendSilently(model: AppViewModel, mentions: SnapshotStateMap<String, String>, draft: MutableState<TextFieldValue>) {
    submit(model, draft.draftValue.text, mentions, true)
    draft.draftValue = TextFieldValue("")
    mentions.clear()
}

/** Sends [text] with a snapshot of [mentions]; [silent] marks it as a silent message. */
private fun submit(vm: AppViewModel, text: String, mentions: Map<String, String>, silent: Boolean) {
    // toMap copies the mentions, so the callers' mentions.clear() afterward cannot empty the map
    // that was sent.
    vm.send(text, mentions.toMap(), silent)
}

/**
 * For type 1, the label is "@" plus the first recipient's name from nameIn, falling back to title
 * if there is no recipient or no name. Other DMs use title. Any other channel becomes "#general"
 * for name "general", or just "#" when name is null.
 */
fun channelLabel(vm: AppViewModel, channel: Channel): String = if (channel.type == 1) {
    val other = channel.recipients.firstOrNull()
    "@" + (other?.let { vm.nameIn(null, it.id) } ?: channel.title)
} else if (channel.isDm) channel.title else "#${channel.name.orEmpty()}"

/**
 * The first matching check wins, and null leaves the composer enabled. Recipient checks apply only
 * to type 1 channels. Any e2ee status other than READY or OFF shows the unlock notice.
 */
internal fun AppViewModel.blockedReason(channel: Channel): @Composable (() -> Unit)? {
    val other = if (channel.type == 1) channel.recipients.firstOrNull() else null
    if (other != null && other.system) {
        return { Notice(Icons.Filled.Lock, t("You can't reply to this thread.")) }
    }
    if (other != null && isOfficial(other)) {
        return {
            Notice(Icons.Filled.Lock, t("You can't reply to this account. To appeal, go to Settings → Account → Account Standing."), { BlockedReasonOpenButton(this).Content() })
        }
    }
    if (other != null && isBlocked(other.id)) {
        return { Notice(Icons.Filled.VisibilityOff, t("You can't send messages to a user you have blocked."), { BlockedReasonUnblockButton(this, other).Content() }) }
    }
    if (isEncrypted(channel) && e2eeStatus != E2ee.Status.READY && e2eeStatus != E2ee.Status.OFF) {
        return { UnlockNotice(this) }
    }
    if (channel.guildId != null) {
        // When me is null the member is null, so the timeout notice is skipped but the permission
        // check still runs.
        val member = me?.let { member(channel.guildId, it.id) }
        if (member != null && member.timedOut()) {
            // A timed-out member with a null timeoutUntil is formatted as 0L.
            return { Notice(Icons.Filled.Timer, t("You're currently timed out. You can send messages again %s.", formatMessageTime(member.timeoutUntil ?: 0L))) }
        }
        // 2048: permission to send messages
        if (!can(channel, Perm.SEND_MESSAGES)) {
            return { Notice(Icons.Filled.Lock, t("You don't have permission to send messages in this channel.")) }
        }
    }
    return null
}

/** The disabled-composer notice bar: a rounded panel with a leading icon, a line of text, and an optional trailing action. */
@Composable
internal fun Notice(icon: ImageVector, text: String, trailing: (@Composable () -> Unit)? = null) {
    val p = DC.p
    // The first padding sets the outer spacing before the clip. The second padding sits inside the
    // rounded background.
    Row(
        Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(16.dp)).background(p.modSubtle)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = p.muted)
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text take the remaining width, which keeps any trailing action at
        // the end of the row.
        Text(text, color = p.muted, fontSize = 14.sp, modifier = Modifier.weight(1f))
        if (trailing != null) { Spacer(Modifier.width(8.dp)); trailing() }
    }
}
