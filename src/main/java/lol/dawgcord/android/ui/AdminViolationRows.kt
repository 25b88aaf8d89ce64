/*
 * Lists a member's violations as rows that can't be clicked, each labelled by its description,
 * with an expiry line when one can be read.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

// Rows listing the member's violations with their expiry date.
@Composable
private fun ColumnScope.AdminViolationRows(violations: List<JsonObject>) {
    // A row has no subtitle when max_expiration_time is missing or parseTime gives null. Otherwise
    // the parsed time goes through formatDate into "Expires %s".
    violations.forEach { v ->
        SettingsRow(
            label = v.str("description") ?: "",
            subtitle = v.str("max_expiration_time")
                ?.let { parseTime(it) }?.let { t("Expires %s", formatDate(it)) },
            onClick = null,
        )
    }
}
