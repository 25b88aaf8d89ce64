/*
 * Toggles a guild in the chosen id list. When on is true, invoking removes guild.id; otherwise it
 * adds guild.id.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import lol.dawgcord.android.data.Guild

internal class ToggleGuildAction(
    private val on: Boolean,
    private val chosen: SnapshotStateList<String>,
    private val guild: Guild,
) : Function0<Unit> {
    override fun invoke() {
        if (on) {
            chosen.remove(guild.id)
        } else {
            chosen.add(guild.id)
        }
    }
}
