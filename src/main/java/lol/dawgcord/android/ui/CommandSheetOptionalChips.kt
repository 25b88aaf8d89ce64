package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str

/** An "add" chip for each named optional option; tapping it appends the name to [added]. */
@Suppress("LambdaBody")
@Composable
private fun FlowRowScope.CommandSheetOptionalChips(
    optional: List<JsonObject>,
    added: SnapshotStateList<String>,
) {
    // Options without a name are skipped, since the name is what gets added.
    optional.forEach { o ->
        val n = str(o, "name") ?: return@forEach
        // Always drawn unselected; each tap appends the name again.
        Chip(n, false, onClick = { added += n }, icon = Icons.Filled.Add)
    }
}
