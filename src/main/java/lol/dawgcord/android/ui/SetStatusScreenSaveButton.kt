/*
 * Saves the custom status by reading the emoji, text and clear-after states shared with the rest
 * of the screen. It splits custom emoji markup into a name and an id, passes everything to the
 * view model, then leaves the screen.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.ui.theme.Palette
import kotlin.text.Regex

internal class SetStatusScreenSaveButton(
    private val vm: AppViewModel,
    private val emojiState: MutableState<String?>,
    private val textState: MutableState<String>,
    private val clearAfterState: MutableState<Long?>,
    private val palette: Palette,
) {
    @Composable
    fun RowScope.Content() {
        // Cached per view model; the lambda reads each state's value at click time, so it still
        // sees current input.
        val onClick: () -> Unit =
            remember(vm) {
                {
                    val emoji = emojiState.value
                    // Custom emoji are written as <:name:id> or <a:name:id>
                    val customEmoji = if (emoji != null) Regex("^<a?:(\\w+):(\\d+)>$").find(emoji) else null
                    // Text that is blank after trimming is sent as null.
                    val trimmedText = textState.value.trim()
                    vm.setCustomStatus(
                        trimmedText.ifBlank { null },
                        customEmoji?.groupValues?.get(1) ?: emojiState.value,
                        customEmoji?.groupValues?.get(2),
                        clearAfterState.value,
                    )
                    vm.nav.pop()
                }
            }
        TextButton(onClick = onClick) {
            SaveButtonLabel(true, palette)
        }
    }
}
