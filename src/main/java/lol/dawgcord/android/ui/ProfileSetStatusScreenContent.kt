/*
 * Renders the Set Status form from caller-held MutableState values: tapping the emoji circle sets
 * picking to true, typing writes text, and tapping a segment writes clearAfter in milliseconds or
 * null. The emoji preview parses the stored string to choose between a remote image, plain text or
 * a placeholder icon. The view model's current custom status and emoji decide whether the clear
 * button appears. That button calls vm.clearCustomStatus and then pops navigation; the form values
 * themselves are only edited here, not saved.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/**
 * Set Status screen body — emoji button + status text field, clear-after segment group,
 * and an optional "Clear Status" button that only renders when there's an active
 * custom status to clear.
 *
 * All mutable form state is owned by the caller and only read/written here.
 */
internal class ProfileSetStatusScreenContent(
    private val vm: AppViewModel,
    private val p: Palette,
    private val picking: MutableState<Boolean>,
    private val emoji: MutableState<String?>,
    private val text: MutableState<String>,
    private val clearAfter: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Emoji button → opens picker.
            Box(
                Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(p.input)
                    .clickable { picking.value = true },
                contentAlignment = Alignment.Center,
            ) {
                // Custom emoji are stored as <:name:id> or <a:name:id> (animated).
                val m = emoji.value?.let { Regex("^<(a?):(\\w+):(\\d+)>$").find(it) }
                when {
                    // For a match, group 3 is the numeric id and group 1 is "a" only for animated
                    // emoji, so "<a:party:42>" requests emoji("42", true) and "<:party:42>"
                    // requests emoji("42", false).
                    m != null -> AsyncImage(vm.endpoints.emoji(m.groupValues[3], m.groupValues[1] == "a"), null, Modifier.size(28.dp))
                    // Any other non-null string, such as a Unicode emoji, fails the regex and is
                    // drawn as text; the !! holds because this branch is reached only when the
                    // value is non-null.
                    emoji.value != null -> Text(emoji.value!!, fontSize = 24.sp)
                    else -> Icon(Icons.Filled.EmojiEmotions, null, tint = p.icon)
                }
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the field all the width left after the 48dp button and 10dp gap,
            // and each keystroke replaces text.value.
            DTextField(
                value = text.value,
                onValueChange = { text.value = it },
                placeholder = t("What's up?"),
                maxLength = 128,
                modifier = Modifier.weight(1f),
            )
        }

        // Clear-after duration — segment group.
        Group(title = t("Clear After")) {
            // Durations are in milliseconds and null means never clear: 30 min is 1,800,000, 4
            // hours is 14,400,000 and 1 day is 86,400,000.
            val opts = listOf<Pair<String, Long?>>(
                t("Don't Clear") to null,
                t("30 min") to 30L * 60_000,
                t("1 hour") to 60L * 60_000,
                t("4 hours") to 4L * 60 * 60_000,
                t("1 day") to 24L * 60 * 60_000,
            )
            // Inline segmented control.
            Row(Modifier.fillMaxWidth().background(p.card, RoundedCornerShape(8.dp)).padding(4.dp)) {
                // Selection is by equality with clearAfter.value, so null highlights Don't Clear
                // and a duration not in this list highlights no segment; equal weights give each
                // of the five segments a fifth of the row.
                opts.forEach { (label, ms) ->
                    val active = clearAfter.value == ms
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(7.dp))
                            .background(if (active) p.selected else Color.Transparent)
                            .clickable { clearAfter.value = ms }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(label, color = if (active) p.text else p.muted, fontSize = 12.sp)
                    }
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // Only shown when there's a custom status or emoji to clear.
        if (vm.myCustomStatus != null || vm.myCustomEmoji != null) {
            // Clears through the view model, then leaves the screen; the caller's form state is
            // not reset here.
            DButton(
                label = t("Clear Status"),
                onClick = { vm.clearCustomStatus(); vm.nav.pop() },
                modifier = Modifier.fillMaxWidth(),
                kind = ButtonKind.SECONDARY,
            )
        }
    }
}
