package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

/** One settings row per child option of the current report node. Tapping a
 *  row moves to that node and appends its id to the path. */
class ReportSheetChildren(
    private val children: List<Pair<String, Int>>,
    private val nodeId: MutableState<Int>,
    private val path: SnapshotStateList<Int>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        for ((name, nextId) in children) {
            // Keyed on nextId so each row's lambda moves to its own child, not the one captured on
            // an earlier pass.
            val onClick = remember(nodeId, nextId, path) {
                {
                    // The node changes first and its id is then appended, so path always ends with
                    // the current node.
                    nodeId.value = nextId
                    path.add(nextId)
                }
            }
            SettingsRow(name, onClick = { onClick() })
        }
    }
}
