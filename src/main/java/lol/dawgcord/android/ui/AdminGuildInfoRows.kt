/*
 * Shows read-only guild facts from the admin JSON. Only the owner row can be tapped, and only when
 * the owner object carries an id.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

// The guild info rows (owner/members/channels/tag/description). Owner opens
// that user's manage page on tap.
@Composable
internal fun AdminGuildInfoRows(g: JsonObject, vm: AppViewModel) {
    val owner = obj(g, "owner")
    // Prefers global_name, then username, and shows None when there is no owner or neither name is
    // set.
    val ownerName = owner?.let { str(it, "global_name") ?: str(it, "username") } ?: t("None")
    val ownerId = owner?.let { str(it, "id") }
    SettingsRow(
        title = t("Owner"),
        value = ownerName,
        onClick = ownerId?.let { uid -> { vm.nav.push(Route.Admin("user", uid)) } },
    )
    // Missing counts read as 0 rather than hiding the row.
    SettingsRow(t("Members"), value = (int_(g, "member_count") ?: 0).toString(), onClick = null)
    SettingsRow(t("Channels"), value = (int_(g, "channel_count") ?: 0).toString(), onClick = null)
    // The tag row appears only when both the tag object and its inner tag string exist.
    obj(g, "tag")?.let { gt ->
        str(gt, "tag")?.let { SettingsRow(t("Server Tag"), value = it, onClick = null) }
    }
    str(g, "description")?.let {
        SettingsRow(t("Description"), subtitle = it, onClick = null)
    }
}
