/*
 * Renders admin route timings as rows: the route name, or else its path, with its mean time and
 * call count, for at most the first 15 entries in the order given.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.plural

@Composable
fun ColumnScope.AdminPerformanceRoutes(routes: List<JsonObject>) {
    routes.take(15).forEach { r ->
        val mean = (r["mean_ms"] as? JsonPrimitive)?.content?.toDoubleOrNull()
        val name = str(r, "route") ?: str(r, "path") ?: ""
        SettingsRow(name,
            value = mean?.let { "%.0f ms".format(it) },
            subtitle = int_(r, "count")?.let { plural(it, "%d call", "%d calls") })
    }
}
