/*
 * Builds the acknowledgement row for an ownership transfer. It names the chosen target member in
 * the label and flips the shared acknowledged flag on tap, while the checkbox only mirrors that
 * flag.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

internal class TransferPageAcknowledgeRow(
    private val target: MutableState<String?>,
    private val vm: AppViewModel,
    private val guild: Guild,
    private val acknowledged: MutableState<Boolean>,
) {
    /** Tapping anywhere toggles the checkbox. */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        val targetId = target.value
        // The name is looked up only once a target is chosen. With no target, or a null lookup
        // result, the label falls back to an ellipsis.
        val name = if (targetId != null) vm.nameIn(guild.id, targetId) else null
        val displayName = name ?: "…"
        SettingsRow(
            label = t(
                "I acknowledge that by transferring ownership of this server to %s, it officially belongs to them.",
                displayName
            ),
            showChevron = false,
            trailing = { TransferPageAcknowledgeCheckbox(acknowledged)() },
            onClick = { acknowledged.value = !acknowledged.value },
        )
    }
}
