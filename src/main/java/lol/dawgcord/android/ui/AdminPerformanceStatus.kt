/*
 * Shows database status rows: whether it is connected, and the round-trip time to one decimal
 * place.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.AdminPerformanceStatus(db: JsonObject) {
    // Both a false and a missing connected flag read as No.
    SettingsRow(t("Connected"), value = if (bool(db, "connected") == true) t("Yes") else t("No"))
    (db["round_trip_ms"] as? JsonPrimitive)?.content?.toDoubleOrNull()?.let {
        SettingsRow(t("Round trip"), value = "%.1f ms".format(it))
    }
}
