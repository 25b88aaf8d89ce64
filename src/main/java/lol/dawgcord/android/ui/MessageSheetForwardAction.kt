/*
 * Adds a Forward action to a message sheet. Tapping it calls the close callback first and then
 * stores the message in the shared ForwardUi.message property.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.i18n.t

internal class MessageSheetForwardAction(
    private val close: () -> Unit,
    private val message: Message,
) {
    @Composable
    fun ColumnScope.Content() {
        // The handler is remembered per close and message pair, so a different message gets a new
        // lambda and never stores a stale one.
        SheetAction(
            label = t("Forward"),
            icon = Icons.AutoMirrored.Filled.Forward,
            onClick = remember(close, message) {
                {
                    close()
                    ForwardUi.message = message
                }
            },
        )
    }
}
