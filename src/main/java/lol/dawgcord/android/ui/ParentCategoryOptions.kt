/*
 * Draws the category picker as radio rows: first a "No Category" row, then every category in the
 * guild ordered by position. Selecting a row writes the chosen id, or null, into parentState and
 * clears pickerState.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

internal class ParentCategoryOptions(
    private val parentState: MutableState<String?>,
    private val guild: Guild,
    private val pickerState: MutableState<String?>,
) {
    /**
     * A row counts as selected when parentState equals its id.
     */
    @Composable
    fun ColumnScope.Content() {
        // Explicit "No Category" sentinel first; null is a valid target value.
        RadioRow(
            label = t("No Category"),
            selected = parentState.value == null,
            onSelect = {
                parentState.value = null
                pickerState.value = null
            },
        )
        // Categories sorted by position.
        val cats = guild.channels.filter { it.isCategory }.sortedWith(ChannelPositionComparator())
        // sortedWith is stable, so categories that share a position keep their order from
        // guild.channels.
        cats.forEach { c ->
            val cid = c.id
            RadioRow(
                label = c.name ?: "",
                selected = parentState.value == cid,
                onSelect = {
                    parentState.value = cid
                    pickerState.value = null
                },
            )
        }
    }
}
