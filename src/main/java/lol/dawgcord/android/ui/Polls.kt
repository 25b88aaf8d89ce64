/*
 * Renders a message's poll, builds new polls and lists who voted for each answer. PollView keeps
 * its own selection and a results toggle, sends votes, vote removal and ending through
 * AppViewModel, and opens PollVotersSheet when the vote count is tapped. CreatePollSheet collects
 * a question, up to ten answer fields, a duration from DURATIONS and a multiselect flag, then
 * hands them to vm.sendPoll in one call. PollVotersSheet loads voters for one answer at a time
 * from vm.rest and reloads whenever the chosen answer tab changes. canPoll gates poll creation by
 * channel.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Poll
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import kotlin.coroutines.cancellation.CancellationException

/**
 * Each pair holds the hour count that is passed to sendPoll and an English label that goes through
 * t before display; the creation sheet's default of 24 hours matches one of these entries.
 */
private val DURATIONS = listOf(
    1 to "1 hour", 4 to "4 hours", 8 to "8 hours",
    24 to "24 hours", 72 to "3 days", 168 to "1 week", 336 to "2 weeks",
)

/**
 * The text uses the largest whole unit that fits, and integer division drops the remainder. For
 * example, 90000 s gives "1d left", and 7199 s gives "1h left". Once expiresAt has passed, ms is
 * negative and the text falls through to "Less than a minute left".
 */
private fun timeLeft(poll: Poll): String {
    if (poll.closed) return t("Poll closed")
    val ms = poll.expiresAt - System.currentTimeMillis()
    val s = ms / 1000
    return when {
        s >= 86400 -> t("%dd left", s / 86400)
        s >= 3600 -> t("%dh left", s / 3600)
        s >= 60 -> t("%dm left", s / 60)
        else -> t("Less than a minute left")
    }
}

/**
 * Renders a poll.
 * Before voting: tappable answers + a Vote button. After voting, when closed or
 * when results are shown: result bars with a fill scaled by share, ✓ on my vote,
 * the percentage, and a Remove Vote / End Poll Now action.
 */
@Composable
fun PollView(vm: AppViewModel, m: Message, poll: Poll) {
    val p = DC.p
    // These are the answer ids picked before voting. The state is keyed on m.id, so it resets when
    // this composable is reused for a different message.
    var selected by remember(m.id) { mutableStateOf(setOf<Int>()) }
    // This lets someone who has not voted look at the result bars without casting a vote.
    var showResults by remember(m.id) { mutableStateOf(false) }
    var viewingVoters by remember(m.id) { mutableStateOf(false) }
    // When this is true, every answer row switches from a picker to a result bar, and taps on the
    // rows are disabled.
    val revealed = poll.voted || poll.closed || showResults
    val total = poll.totalVotes
    // This is the highest answer count, or 0 when there are no answers. It is used only to pick
    // the highlighted winner of a closed poll.
    val top = poll.answers.maxOfOrNull { it.count } ?: 0

    Column(
        Modifier
            .padding(top = 4.dp)
            .widthIn(max = 420.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(p.embedBg)
            .border(1.dp, p.border, RoundedCornerShape(12.dp))
            .padding(14.dp),
    ) {
        Text(poll.question, color = p.header, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        val hint = when {
            revealed -> ""
            poll.multiselect -> t("Select one or more answers")
            else -> t("Select one answer")
        }
        Text(hint, color = p.muted, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp, bottom = 8.dp))

        poll.answers.forEach { a ->
            val frac = if (total > 0) a.count.toFloat() / total else 0f
            // The bar grows from 0 to its share when results are revealed and shrinks back when
            // they are hidden again. Each answer gets its own animation slot, keyed by its
            // position in the forEach.
            val fill by animateFloatAsState(if (revealed) frac else 0f, tween(450), label = "poll")
            val isSel = a.id in selected
            // A poll with a tie highlights every answer whose count equals top. The top > 0 check
            // stops a closed poll with no votes from marking all answers as winners.
            val isWinner = poll.closed && a.count == top && top > 0
            // The row gets a 2 dp brand border while it is selected, or once results show and it
            // holds my vote. Otherwise the border matches the background.
            Box(
                Modifier.padding(vertical = 4.dp).fillMaxWidth().heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(8.dp)).background(p.modSubtle)
                    .border(if (isSel || (revealed && a.meVoted)) 2.dp else 0.dp,
                        if (isSel || (revealed && a.meVoted)) p.brand else p.modSubtle,
                        RoundedCornerShape(8.dp))
                    .clickable(enabled = !revealed) {
                        // In multiselect mode a tap toggles this answer in or out of the set. In
                        // single mode the set is replaced, so tapping the chosen answer again
                        // keeps it selected.
                        selected = if (poll.multiselect) {
                            if (isSel) selected - a.id else selected + a.id
                        } else setOf(a.id)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // The result bar sits behind the row content and matches the row's size. Its width
                // is the animated fill fraction.
                if (revealed) Box(Modifier.matchParentSize().clip(RoundedCornerShape(8.dp)), contentAlignment = Alignment.TopStart) {
                    Box(Modifier.fillMaxHeight().fillMaxWidth(fill)
                        .background(
                            if (a.meVoted || isWinner) p.brand.copy(.32f) else p.modStrong,
                        ))
                }
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An emoji image is drawn only when the answer has an emoji name and no emoji
                    // id.
                    if (a.emojiName != null && a.emojiId == null) {
                        EmojiImage(a.emojiName, 20.dp); Spacer(Modifier.width(8.dp))
                    }
                    Text(a.text, color = p.text, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                        modifier = Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis)
                    if (revealed) {
                        if (a.meVoted) {
                            Icon(Icons.Filled.CheckCircle, null, Modifier.size(18.dp), tint = p.brand)
                            Spacer(Modifier.width(6.dp))
                        }
                        // The percentage is truncated, not rounded. Three answers with one vote
                        // each show 33% apiece, which adds up to 99%.
                        Text("${(frac * 100).toInt()}%", color = p.header, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    } else {
                        if (poll.multiselect) CheckBox(isSel) else RadioDot(isSel)
                    }
                }
            }
        }

        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // The singular form is picked only for exactly one vote, and zero uses the plural.
                val voteText = if (total == 1) t("1 vote") else t("%d votes", total)
                Text(
                    voteText,
                    color = if (total > 0) p.link else p.muted,
                    fontSize = 13.sp,
                    fontWeight = if (total > 0) FontWeight.SemiBold else FontWeight.Normal,
                    modifier = Modifier.clip(RoundedCornerShape(4.dp))
                        .clickable(enabled = total > 0) { viewingVoters = true },
                )
                Text(" · " + timeLeft(poll), color = p.muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            when {
                // A closed poll shows no vote action at all.
                poll.closed -> Unit
                // Removing a vote sends an empty answer list through the same votePoll call used
                // for voting.
                poll.voted -> Text(
                    t("Remove Vote"),
                    color = p.link,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp))
                        .clickable { vm.votePoll(m, emptyList()) }
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                )
                // This branch is reached only while the user has not voted and is viewing results,
                // so it offers a way back to the picker.
                showResults -> Text(
                    t("Go back to vote"),
                    color = p.link,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp))
                        .clickable { showResults = false }
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                )
                else -> {
                    Text(
                        t("Show results"),
                        color = p.link,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clip(RoundedCornerShape(6.dp))
                            .clickable { showResults = true }
                            .padding(horizontal = 8.dp, vertical = 8.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                    // The selected ids are sent, and then the local selection is cleared. The
                    // button stays disabled until at least one answer is chosen.
                    DButton(t("Vote"), { vm.votePoll(m, selected.toList()); selected = emptySet() },
                        enabled = selected.isNotEmpty(), small = true)
                }
            }
        }

        // Author can end their poll early. Only while open and only for the author.
        if (!poll.closed && m.author.id == vm.me?.id) {
            Text(
                t("End Poll Now"),
                color = p.danger,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clip(RoundedCornerShape(6.dp))
                    .clickable {
                        // Tapping only queues a confirmation dialog on the view model. endPoll
                        // runs only from the dialog's confirm action.
                        vm.confirm = ConfirmDialog(
                            t("End Poll Now"),
                            t("This will end the poll for everyone and show the results."),
                            t("End Poll"),
                        ) { vm.endPoll(m) }
                    }
                    .padding(vertical = 6.dp),
            )
        }
    }

    // "See who voted" — per-answer voter list.
    if (viewingVoters) PollVotersSheet(vm, m, poll) { viewingVoters = false }
}

/** Compose-a-poll sheet. */
@Composable
fun CreatePollSheet(vm: AppViewModel, onDismiss: () -> Unit) {
    val p = DC.p
    var question by rememberSaveable { mutableStateOf("") }
    // The answer fields start with two empty entries. Each entry is one text field and is edited
    // in place by index.
    val answers = remember { mutableStateListOf("", "") }
    var hours by rememberSaveable { mutableStateOf(24) }
    var multi by rememberSaveable { mutableStateOf(false) }
    var durationMenu by remember { mutableStateOf(false) }
    // Posting needs a non-blank question and at least one non-blank answer field. Other answer
    // fields may still be blank.
    val valid = question.isNotBlank() && answers.count { it.isNotBlank() } >= 1

    DSheet(onDismiss = onDismiss) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Close, t("Close"), Modifier.size(24.dp).clip(CircleShape).clickable(onClick = onDismiss), tint = p.iconStrong)
            Text(t("Create Poll"), color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp))
            // Every answer field is passed as it stands, together with the chosen hours and
            // multiselect flag. The sheet closes right after the call returns.
            DButton(t("Post"), { vm.sendPoll(question, answers.toList(), hours, multi); onDismiss() }, enabled = valid, small = true)
        }
        Column(
            Modifier.fillMaxWidth().heightIn(max = 560.dp).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        ) {
            SectionLabel(t("Question"))
            DTextField(question, { question = it }, Modifier.fillMaxWidth(), placeholder = t("What question do you want to ask?"), maxLength = 300)

            SectionLabel(t("Answers"))
            answers.forEachIndexed { i, _ ->
                Row(Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    DTextField(answers[i], { answers[i] = it }, Modifier.weight(1f), placeholder = t("Type your answer"), maxLength = 55)
                    // The remove icon appears only while more than one field exists, so this
                    // control can never empty the list.
                    if (answers.size > 1) {
                        Spacer(Modifier.width(6.dp))
                        Icon(Icons.Filled.Close, t("Remove"),
                            Modifier.size(32.dp).clip(CircleShape).clickable { answers.removeAt(i) }.padding(6.dp), tint = p.icon)
                    }
                }
            }
            // The add row disappears once there are ten answer fields, which caps how many can be
            // created here.
            if (answers.size < 10) {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable { answers.add("") }
                        .padding(horizontal = 4.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Add, null, Modifier.size(20.dp), tint = p.link)
                    Spacer(Modifier.width(8.dp))
                    Text(t("Add another answer"), color = p.link, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
            }

            SectionLabel(t("Duration"))
            Group {
                // Duration picker
                Box {
                    Row(
                        Modifier.fillMaxWidth().clickable { durationMenu = true }.padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The visible label is looked up from the current hours value in DURATIONS
                        // and then translated.
                        Text(t(DURATIONS.firstOrNull { it.first == hours }?.second ?: ""), color = p.text, fontSize = 15.sp,
                            modifier = Modifier.weight(1f))
                    }
                    DropdownMenu(expanded = durationMenu, onDismissRequest = { durationMenu = false }) {
                        // Choosing an entry stores its hour count and closes the menu in a single
                        // click.
                        DURATIONS.forEach { (h, label) ->
                            DropdownMenuItem(text = { Text(t(label)) }, onClick = { hours = h; durationMenu = false })
                        }
                    }
                }
                // Multiple-answers toggle
                Row(
                    Modifier.fillMaxWidth().clickable { multi = !multi }.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(t("Allow multiple answers"), color = p.text, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    CheckBox(multi)
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** Polls can always be sent outside guilds; inside a guild the poll permission (bit 49) is needed. */
fun AppViewModel.canPoll(channel: Channel): Boolean =
    channel.guildId == null || can(channel, Perm.SEND_POLLS)

/** "See who voted" — per-answer voter list. The answer tabs start on the first
 *  answer that has votes; switching fetches that answer's voters. */
@Composable
private fun PollVotersSheet(vm: AppViewModel, m: Message, poll: Poll, onDismiss: () -> Unit) {
    val p = DC.p
    // The first tab is the first answer with votes, then the first answer, then 0 when the poll
    // has no answers. It is computed only once, when the sheet first composes.
    var answerId by remember { mutableStateOf(poll.answers.firstOrNull { it.count > 0 }?.id ?: poll.answers.firstOrNull()?.id ?: 0) }
    var voters by remember { mutableStateOf<List<User>?>(null) } // null = loading
    // The effect is keyed on answerId, so switching tabs cancels any fetch still running and
    // starts a new one.
    LaunchedEffect(answerId) {
        // Clearing the list first makes the sheet show Loading while the new answer's voters are
        // fetched.
        voters = null
        // At most 100 voters are requested for the selected answer.
        val r = runCatching { vm.rest.pollVoters(m.channelId, m.id, answerId, 100) }
        // A cancellation is rethrown so that switching tabs or closing the sheet does not raise a
        // toast. Any other failure shows its message, or a generic text when it has none.
        r.exceptionOrNull()?.let { if (it is CancellationException) throw it; vm.toast = it.message ?: t("Something went wrong") }
        // After a failure the list becomes empty, so the sheet shows "No votes yet." instead of
        // spinning forever.
        voters = r.getOrDefault(emptyList())
    }
    DSheet(onDismiss = onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(poll.question, color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(poll.answers.size) { i ->
                    val a = poll.answers[i]; val sel = a.id == answerId
                    Box(
                        Modifier.clip(RoundedCornerShape(20.dp)).background(if (sel) p.brand else p.modSubtle)
                            .clickable { answerId = a.id }.padding(horizontal = 12.dp, vertical = 7.dp),
                    ) {
                        // The count in the tab label comes from the poll itself, not from the
                        // length of the fetched voter list.
                        Text("${a.text} (${a.count})", color = if (sel) Color.White else p.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Copying the state into a local val lets the when branches smart-cast it as non-null.
            val vs = voters
            when {
                vs == null -> Loading()
                vs.isEmpty() -> Text(t("No votes yet."), color = p.muted, fontSize = 14.sp, modifier = Modifier.padding(vertical = 16.dp))
                else -> LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    // Rows are keyed by user id, so each voter's row keeps its identity when the
                    // list changes.
                    items(vs.size, key = { vs[it].id }) { i ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            UserAvatar(vm, vs[i].id, 32.dp, user = vs[i])
                            Spacer(Modifier.width(10.dp))
                            // The global display name is shown when the user has one, otherwise
                            // the username.
                            Text(vs[i].globalName ?: vs[i].username, color = p.text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
