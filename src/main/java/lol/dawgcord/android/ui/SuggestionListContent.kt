/*
 * Shows mention, channel and emoji suggestions in a rounded, scrollable list capped at 240dp high,
 * and applies a picked one to the message field. Picking a row replaces the typed token, from its
 * start up to the caret, with the shown text plus a space, and moves the caret past it. Shown text
 * and wire form are kept in the shared mentions map, keyed by the shown text. When no message is
 * being edited, the new text also becomes the channel's draft. If token is null, a pick changes
 * nothing.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.ui.theme.Palette

internal class SuggestionListContent(
    private val palette: Palette,
    private val suggestions: List<Suggestion>,
    private val vm: AppViewModel,
    private val channel: Channel,
    private val token: Token?,
    private val mentions: SnapshotStateMap<String, String>,
    private val value: MutableState<TextFieldValue>,
    private val editing: Message?,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 240.dp)
                .padding(horizontal = 8.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(palette.surfaceHigher)
                .border(0.5.dp, palette.border, RoundedCornerShape(12.dp)),
        ) {
            // Rows are keyed by suggestion.key, so keys must be unique within the list, since
            // LazyColumn rejects duplicate keys.
            items(suggestions, key = { suggestion -> suggestion.key }) { suggestion ->
                SuggestionRow(vm, channel, suggestion) {
                    // Replace the typed token with the shown text and remember its wire form
                    token?.let { tk ->
                        val (inserted, payload) = when (suggestion) {
                            is Suggestion.UserS -> "@${suggestion.display}" to "<@${suggestion.userId}>"
                            is Suggestion.RoleS -> "@${suggestion.name}" to "<@&${suggestion.roleId}>"
                            is Suggestion.Everyone -> "@${suggestion.word}" to "@${suggestion.word}"
                            is Suggestion.ChannelS -> "#${suggestion.channel.name ?: ""}" to "<#${suggestion.channel.id}>"
                            is Suggestion.EmojiS -> (if (suggestion.url == null) suggestion.text else ":${suggestion.name}:") to suggestion.text
                        }
                        // Only pairs that differ are stored. Everyone inserts the same text it
                        // sends, and so does an emoji with no url, so neither is recorded. Picking
                        // the same shown text again overwrites the earlier payload.
                        if (inserted != payload) mentions[inserted] = payload
                        // Example: text "hi @al" with token start 3 and caret 6 gives before "hi "
                        // and after "". With UserS display Alice this yields "hi @Alice " and
                        // caret 3 + 6 + 1 = 10.
                        val caret = value.value.selection.start
                        // tk.start and the caret must not exceed the text length, or substring
                        // throws.
                        val before = value.value.text.substring(0, tk.start)
                        val after = value.value.text.substring(caret)
                        val newText = before + inserted + " " + after
                        // The caret lands after the inserted text and its trailing space, which
                        // collapses any selection.
                        value.value = TextFieldValue(newText, TextRange(tk.start + inserted.length + 1))
                        // While a message is being edited, the channel's draft is left as it was.
                        if (editing == null) vm.drafts[channel.id] = newText
                    }
                }
            }
        }
    }
}
