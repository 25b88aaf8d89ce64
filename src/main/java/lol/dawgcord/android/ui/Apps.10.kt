package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.Message

/**
 * Lays out one action row's children; a row without a "components" array renders an empty FlowRow.
 */
@Composable
fun ActionRow(vm: AppViewModel, m: Message, row: JsonObject) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for (c in row.arr("components")?.objects().orEmpty()) {
            when (c.int_("type")) {
                2 -> ComponentButton(vm, m, c)
                3, 5, 6, 7, 8 -> ComponentSelect(vm, m, c)
            }
        }
    }
}

/**
 * A message's components: each top-level action row (type 1, or no type) is laid out
 * as a row of its children, any other top-level component as a row of its own. Only
 * buttons (type 2) and selects (types 3/5/6/7/8) are rendered. Returns immediately
 * when the message has no component objects.
 */
@Composable
fun MessageComponents(vm: AppViewModel, m: Message) {
    val top = m.components.orEmpty().filterIsInstance<JsonObject>()
    // Returning here keeps a message without components from adding an empty column with 6dp top
    // padding.
    if (top.isEmpty()) return
    Column(
        Modifier.padding(top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for (c in top) {
            // A top-level component with no "type" counts as an action row (type 1) and
            // contributes its children; any other type becomes a one-item row.
            val items = if ((c.int_("type") ?: 1) == 1) {
                c.arr("components")?.objects().orEmpty()
            } else listOf(c)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                for (comp in items) {
                    // Types other than 2 and 3/5/6/7/8, and children with no numeric "type", draw
                    // nothing.
                    when (comp.int_("type")) {
                        2 -> ComponentButton(vm, m, comp)
                        3, 5, 6, 7, 8 -> ComponentSelect(vm, m, comp)
                    }
                }
            }
        }
    }
}
