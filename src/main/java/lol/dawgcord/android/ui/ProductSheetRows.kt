package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str

internal class ProductSheetRows(
    private val prod: JsonObject,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        scope: ColumnScope,
    ) {
        val itemsArr = items(this.prod)
        // Adds one row per item. With no chevron and no click handler, the rows are display-only.
        for (item in itemsArr) {
            val icon = productKind(int_(item, "type"))
            SettingsRow(
                icon,
				subtitle = str(item, "label") ?: str(item, "title"),
                chevron = false,
                onClick = null,
            )
        }
    }
}
