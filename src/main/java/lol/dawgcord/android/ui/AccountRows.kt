/*
 * Shows a user JSON object as settings rows, and the Tag and Badges rows open sheets by writing a
 * key into the shared sheet state; missing fields fall back to placeholder text or zero.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.data.str
import lol.dawgcord.android.data.strings
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.AccountRows(user: JsonObject, sheet: MutableState<String?>) {
    SettingsRow(t("Email"), value = str(user, "email") ?: t("None"))
    // An absent or unparseable created_at gives an empty value instead of a placeholder.
    SettingsRow(t("Created"), value = parseTime(str(user, "created_at"))?.formatDate().orEmpty())
    // Only an explicit true reads Yes; a false or a missing flag both read No.
    SettingsRow(t("Verified"), value = if (bool(user, "verified") == true) t("Yes") else t("No"))
    SettingsRow(t("Sessions"), value = (int_(user, "session_count") ?: 0).toString())
    SettingsRow(
        t("Tag"),
        icon = Icons.Filled.Badge,
        value = str(user, "tag") ?: "none",
        onClick = { sheet.value = "tag" },
    )
    // A missing array becomes an empty list, so the row shows None instead of 0; three ids show 3.
    val badges = arr(user, "badge_ids")?.strings().orEmpty()
    SettingsRow(
        t("Badges"),
        icon = Icons.Filled.WorkspacePremium,
        value = if (badges.isEmpty()) t("None") else badges.size.toString(),
        onClick = { sheet.value = "badges" },
    )
}
