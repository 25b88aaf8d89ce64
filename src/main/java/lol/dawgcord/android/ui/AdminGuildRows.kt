package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

// The guilds (servers) section rows; a row opens the guild when the viewer has guild access.
@Composable
private fun ColumnScope.AdminGuildRows(guilds: List<JsonObject>, vm: AppViewModel) {
    // Without "guilds" access the rows only display. The Owner subtitle shows only when "owner" is
    // true.
    guilds.forEach { g ->
        SettingsRow(
            label = g.str("name") ?: "",
            subtitle = if (g.bool("owner") == true) t("Owner") else null,
            onClick = if (access(vm, "guilds")) ({ vm.nav.push(Route.Admin("guild", g.str("id"))) }) else null,
        )
    }
}
