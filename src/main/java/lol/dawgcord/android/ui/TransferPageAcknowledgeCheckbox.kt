/*
 * Shows the checkbox from the shared acknowledgement flag without writing to it; the click handler
 * of the enclosing row does the toggling.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** A `CheckBox` bound to [acknowledged]. */
internal class TransferPageAcknowledgeCheckbox(
    private val acknowledged: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        CheckBox(checked = acknowledged.value)
    }
}
