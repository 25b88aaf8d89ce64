package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// ─── the sheet ───────────────────────────────────────────────────────────────

/** The destination picker + caption box for forwarding [ForwardUi.message]. A single bottom sheet hosts the whole
 * flow (search → pick → caption → Send). */
@Composable fun ForwardSheet(vm: AppViewModel) {
    // With no message set the sheet isn't composed at all; clearing ForwardUi.message is what
    // dismisses it.
    val m = ForwardUi.message ?: return
    val p = DC.p
    val close = { ForwardUi.message = null }

    // Keyed on the message id, so opening the sheet for another message resets the search, caption
    // and picks.
    var q by remember(m.id) { mutableStateOf("") }
    var note by remember(m.id) { mutableStateOf("") }
    val picked = remember(m.id) { mutableStateListOf<String>() }
    // Not keyed on the message, so this flag carries over if the message changes while a send is
    // running.
    var busy by remember { mutableStateOf(false) }

    /** Label for a target — a DM's title, a guild channel as `#name · guild`. */
    fun label(ch: Channel): String {
        if (ch.isDm) return ch.title
        val gname = vm.guildById(ch.guildId)?.name ?: ""
        return "#${ch.name ?: ""} · $gname"
    }

    // forwarding targets: DMs first, then the guild channels we can see and send into.
    val targets: List<Channel> = remember(vm.dms, vm.guilds) {
        val out = ArrayList<Channel>()
        out.addAll(vm.dms)
        for (g in vm.guilds) for (ch in g.channels) {
            if (!ch.isTextLike || ch.isThread) continue
            if (!vm.canSee(ch)) continue
            // send messages permission
            if (!vm.can(ch, Perm.SEND_MESSAGES)) continue
            out.add(ch)
        }
        out
    }

    DSheet(onClose = close) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(t("Forward To"), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = p.header,
                modifier = Modifier.padding(vertical = 8.dp))
            SearchField(value = q, onChange = { q = it }, placeholder = t("Search"))
        }
        // destinations (filter). Tapping a row toggles its selection — up to five targets at once.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 380.dp).padding(top = 6.dp)) {
            // The filter runs before the cap, so only the first 80 matches are listed; later
            // targets show up only once the search narrows things down.
            val shown = targets.filter { q.isBlank() || label(it).contains(q, ignoreCase = true) }.take(80)
            items(shown, key = { it.id }) { ch ->
                val on = ch.id in picked
                // A sixth pick is ignored without feedback; deselecting always works.
                val toggle: () -> Unit = {
                    if (on) picked.remove(ch.id)
                    else if (picked.size < 5) picked.add(ch.id)
                }
                Row(Modifier.fillMaxWidth().pressable(onClick = toggle)
                    .padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // the destination's own avatar: a DM gets the other party's avatar, a group its icon, a guild
                    // channel the guild's icon (or a tag glyph when the guild is unknown).
                    val dmSample = ch.recipients.firstOrNull()
                    when {
                        ch.type == 1 && dmSample != null -> UserAvatar(vm, dmSample.id, 36.dp, user = dmSample)
                        ch.type == 3 -> GroupIcon(vm, ch, 36.dp)
                        else -> {
                            val g = vm.guildById(ch.guildId)
                            if (g != null) GuildIcon(vm, g, 36.dp)
                            else Icon(Icons.Filled.Tag, null, Modifier.size(28.dp), tint = p.icon)
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    Text(label(ch), Modifier.weight(1f), color = p.text, fontSize = 15.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    RadioDot(on = on)
                }
            }
        }
        // caption + send, with the source message previewed above the caption.
        Column(Modifier.padding(16.dp)) {
            ForwardPreview(vm, m)
            Spacer(Modifier.height(10.dp))
            // Typed or pasted text is cut at 2000 characters.
            DTextField(note, { note = it.take(2000) }, placeholder = t("Add an optional message…"))
            Spacer(Modifier.height(10.dp))
            val send: () -> Unit = {
                busy = true
                vm.launch {
                    // a failure on one target doesn't stop the others; failures are counted for the toast
                    var failed = 0
                    // Loops over a copy, so picks changed while the sends are suspended don't
                    // affect this loop.
                    for (ch in picked.mapNotNull { vm.channelById(it) }) {
                        try {
                            // The forward goes out before the caption. If it throws, the caption
                            // is skipped for that target and the target counts once as failed.
                            forwardTo(vm, ch, m)
                            // A caption of only whitespace sends nothing, so no second message
                            // goes to any target.
                            val n = note.trim()
                            if (n.isNotBlank()) sendTo(vm, ch, n)
                        } catch (_: Throwable) {
                            failed++
                        }
                    }
                    // The sheet closes and the toast shows only after every target has been tried.
                    busy = false
                    close()
                    vm.toast = if (failed == 0) t("Forwarded") else t("Couldn't forward to %d of them", failed)
                }
            }
            // A single target shows plain "Send"; with three picked this reads "Send to 3".
            val label = if (picked.size > 1) t("Send to %d", picked.size) else t("Send")
            DButton(label, onClick = send, Modifier.fillMaxWidth(),
                enabled = picked.isNotEmpty(), busy = busy)
        }
        Spacer(Modifier.height(8.dp))
    }
}

// ─── preview of the thing being forwarded ───────────────────────────────────

/** The forwarded message — author avatar + name + a body of at most two lines, plus an attachment count. Content
 * comes through [AppViewModel.contentOf], falling back to the system text. */
@Composable private fun ForwardPreview(vm: AppViewModel, m: Message) {
    val p = DC.p
    // A null system text becomes "", which hides the body line below.
    val text = vm.contentOf(m).trim().ifBlank { systemText(vm, m) ?: "" }
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(p.surfaceHigher).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        UserAvatar(vm, m.author.id, 28.dp, user = m.author)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(vm.nameIn(m.guildId, m.author.id), color = p.header, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            if (text.isNotBlank()) Text(text, color = p.text, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (m.attachments.isNotEmpty())
                Text(plural(m.attachments.size, "%d attachment", "%d attachments"),
                    color = p.muted, fontSize = 12.sp)
        }
    }
}
