/*
 * Renders an admin report's details as rows: reason, reporter, reported user, server, channel and
 * creation time. Each row for a nested object appears only when that object exists, and the two
 * user rows open that user's admin page.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

@Composable
fun ColumnScope.AdminReportDetails(report: JsonObject, vm: AppViewModel) {
        SettingsRow(t("Reason"), subtitle = str(report, "reason"))
        // Without an id, onClick is null, so the row cannot be clicked. The label falls back from
        // username to id, then to empty text.
        obj(report, "reporter")?.let { reporter ->
            SettingsRow(t("Reported by"),
                value = str(reporter, "username") ?: str(reporter, "id") ?: "",
                onClick = str(reporter, "id")?.let { id -> { vm.nav.push(Route.Admin("user", id)) } })
        }
        obj(report, "reported_user")?.let { reported ->
            SettingsRow(t("Reported user"),
                value = str(reported, "username") ?: str(reported, "id") ?: "",
                onClick = str(reported, "id")?.let { id -> { vm.nav.push(Route.Admin("user", id)) } })
        }
        obj(report, "guild")?.let { guild ->
            SettingsRow(t("Server"), value = str(guild, "name") ?: str(guild, "id") ?: "")
        }
        obj(report, "channel")?.let { channel ->
            SettingsRow(t("Channel"), value = "#" + (str(channel, "name") ?: str(channel, "id") ?: ""))
        }
        // This row is left out when created_at is missing or parseTime returns null.
        parseTime(str(report, "created_at"))?.let {
            SettingsRow(t("Reported"), value = formatDateTime(it))
        }
}
