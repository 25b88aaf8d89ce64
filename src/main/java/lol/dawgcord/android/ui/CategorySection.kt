/*
 * Draws the header for one category in a lazy list, telling it whether the shown list holds
 * exactly one entry.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import kotlinx.serialization.json.JsonObject

@Composable
internal fun LazyItemScope.CategorySection(
    cat: JsonObject,
    shown: List<Pair<JsonObject, List<JsonObject>>>,
) {
    CategoryHeader(cat, shown.size == 1)
}
