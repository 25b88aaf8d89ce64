/*
 * Shows each installed app entry of a guild as a settings row with its icon, name and optional
 * description, plus a delete icon in the danger tint. Tapping that icon first asks for
 * confirmation through vm.confirm. Only after confirmation does vm.act run a DELETE request for
 * the integration. vm.act also receives a lambda that increments tick, a shared counter that other
 * code can observe.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/** Installed apps + bots, each row with a remove button. */
@Composable
fun ColumnScope.AppsPageItems(
    apps: SnapshotStateList<JsonObject>,
    vm: AppViewModel,
    p: Palette,
    guild: Guild,
    tick: MutableState<Int>,
) {
    // The loop reads the snapshot list directly, so a composition reading it recomposes when
    // entries are added or removed.
    for (app in apps) {
        // Entries without an id are skipped, because the id builds the DELETE path.
        val id = str(app, "id") ?: continue
        // Every later lookup through the nested object is null-safe, so a missing application
        // falls through to the defaults below.
        val application = obj(app, "application")
        val iconHash = application?.let { str(it, "icon") }
        // An icon URL exists only when the nested application has an id and an icon hash. For
        // example, application id 123 and hash ab give cdn/app-icons/123/ab.png?size=80.
        // Otherwise Avatar gets null.
        val appId = application?.let { str(it, "id") }
        val appIcon = if (appId != null && iconHash != null)
            "${vm.endpoints.cdn}/app-icons/$appId/$iconHash.png?size=80" else null
        // The title takes the entry's own name first, then the nested application's name, then the
        // translated fallback. For example, with no name anywhere the title is App.
        val name = str(app, "name") ?: application?.let { str(it, "name") } ?: t("App")
        // A missing, empty or whitespace-only description becomes null, so no blank subtitle is
        // passed on.
        val description = application?.let { str(it, "description") }?.takeIf { it.isNotBlank() }
        // The avatar label uses only the top-level name, falling back to "A", not the resolved
        // title.
        SettingsRow(
            title = name,
            subtitle = description,
            chevron = false,
            leading = {
                Avatar(appIcon, str(app, "name") ?: "A", size = 40.dp)
            },
            trailing = {
                Icon(
                    Icons.Filled.Delete, t("Remove"),
                    Modifier
                        .size(32.dp).clip(CircleShape)
                        .clickable {
                            // A tap deletes nothing by itself; the request runs only inside the
                            // confirm callback. A missing name is formatted into the message as an
                            // empty string.
                            vm.confirm(t("Remove App"),
                                t("Remove %s from this server? Its commands and bot leave too.", str(app, "name") ?: ""),
                                t("Remove")) {
                                vm.act(t("App removed"), { tick.value++ }) {
                                    // The path is built from guild.id and the entry id captured
                                    // above.
                                    vm.rest.send("DELETE", "/guilds/${guild.id}/integrations/$id")
                                }
                            }
                        }
                        .padding(6.dp),
                    tint = p.danger,
                )
            },
            onClick = null,
        )
    }
}
