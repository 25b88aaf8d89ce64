/*
 * Renders a sound-board grid and a bottom sheet for picking a reaction emoji. SoundGrid asks the
 * model to load sounds, then groups the model's per-guild and default sounds into titled sections
 * in a lazy grid, passing each activated sound to onActivated. ReactionPickerSheet is shown only
 * while the model's emojiPickerFor holds a target. Picking an emoji reacts to that target and
 * clears the field.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Sound
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// ─── Sound board ─────────────────────────────────────────────────────────

@Composable
internal fun SoundGrid(model: AppViewModel, channel: Channel?, onActivated: (Sound) -> Unit) {
    val p = DC.p
    // Keyed on Unit, so loadSounds runs when SoundGrid enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.loadSounds() }
    val inCall = DawgcordApp.instance.voice.inCall

    Column {
        // The hint follows voice.inCall as read during this composition.
        val hint = if (inCall) t("Tap a sound to play it for everyone in the call. Long-press to preview.")
        else t("Tap a sound to send it. Long-press to preview.")
        Text(hint, color = p.muted, fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))

        // Group: this guild first, then others, then defaults.
        val thisGuild = model.guildById(channel?.guildId)
        // Drops the current guild so it is not listed twice. With no current guild, this keeps
        // every guild.
        val others = model.guilds.filter { it.id != thisGuild?.id }
        // For guilds A, B, C viewed from A, where B has no sounds: sections are A, C, then Default
        // if default sounds exist. Guilds with empty lists are skipped.
        val sections = buildList<Pair<String, List<Sound>>> {
            listOfNotNull<Guild>(thisGuild).plus(others).forEach { g ->
                val s = model.guildSounds[g.id].orEmpty()
                if (s.isNotEmpty()) add(g.name to s)
            }
            if (model.defaultSounds.isNotEmpty())
                add(t("Default") to model.defaultSounds)
        }

        LazyVerticalGrid(
            columns = GridCells.Adaptive(100.dp),
            modifier = Modifier.fillMaxWidth().height(320.dp).padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Shown only when no guild and no default list has any sound.
            if (sections.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(t("No sounds on the board here"),
                        color = DC.p.muted, fontSize = 13.sp,
                        modifier = Modifier.padding(24.dp))
                }
            }
            for ((title, sounds) in sections) {
                // The header spans the full row so each section starts on a new line of the grid.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        title.uppercase(),
                        color = p.muted,
                        fontSize = 10.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                        letterSpacing = 1.sp,
                        modifier = Modifier.padding(start = 4.dp, top = 10.dp, bottom = 2.dp)
                    )
                }
                // Lazy grid keys must be unique. Pairing guildId with id keeps two guilds' sounds
                // with equal ids from colliding.
                items(sounds.size, key = { "${sounds[it].guildId}:${sounds[it].id}" }) { i ->
                    SoundGridItemContent(sounds, i, p, model, onActivated)
                }
            }
        }
    }
}

// ─── Reaction-only emoji picker ─────────────────────────────────────────

@Composable
fun ReactionPickerSheet(vm: AppViewModel) {
    // With no target, nothing is composed, so clearing emojiPickerFor hides the sheet.
    val target = vm.emojiPickerFor ?: return
    // Dismissing clears the target, just as a pick does.
    DSheet(onDismiss = { vm.emojiPickerFor = null }) {
        ExpressionPicker(
            vm = vm,
            channel = vm.channelById(target.channelId),
            onEmoji = { emoji ->
                vm.react(target, emoji)
                vm.emojiPickerFor = null
            }
        )
        Spacer(Modifier.height(8.dp))
    }
}
