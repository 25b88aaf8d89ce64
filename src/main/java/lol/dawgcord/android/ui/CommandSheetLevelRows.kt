package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str

/** One row per entry of [level]; tapping a row descends into it by appending it to [path]. */
@Suppress("LambdaBody")
@Composable
private fun ColumnScope.CommandSheetLevelRows(
    level: List<JsonObject>,
    path: MutableState<List<JsonObject>>,
) {
    level.forEach { child ->
        val name = str(child, "name") ?: ""
        // Appending keeps every level already entered in path, so each tap goes one level deeper.
        SettingsRow(
            label = name,
            detail = str(child, "description"),
            onClick = { path.value = path.value + child },
        )
    }
}
