/*
 * Renders the AutoMod page body from shared Compose state. Until loaded is true only the intro
 * text and a loading indicator show. After that, existing rules go to AutoModRulesContent and an
 * "Add a rule" group offers trigger types. Types 1, 5 and 6 open an editor by putting a draft
 * holding only trigger_type into editing and resetting keywords or limit. Types 3 and 4 are
 * created at once through createAutoModRule.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.Report
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// Body of the AutoMod page: intro text, the existing rules and the buttons to add new ones.
internal class AutoModPageContent(
    private val p: Palette,
    private val rules: SnapshotStateList<JsonObject>,
    private val loaded: MutableState<Boolean>,
    private val editing: MutableState<JsonObject?>,
    private val keywords: MutableState<String>,
    private val limit: MutableState<String>,
    private val vm: AppViewModel,
    private val g: Guild,
    private val tick: MutableState<Int>,
) {
    @Composable fun ColumnScope.Content() {
        Text(
            t("Set up AutoMod to keep your server clean: it blocks messages with keywords, spam and mass mentions before anyone sees them."),
            color = p.muted, fontSize = 14.sp,
            modifier = Modifier.padding(vertical = 8.dp),
        )
        // Returning here keeps the intro text visible but skips both groups until the rules have
        // been fetched.
        if (!loaded.value) { Loading(); return }

        // An empty list shows no Rules group at all, so no header appears with nothing under it.
        if (rules.isNotEmpty()) {
            Group(title = t("Rules")) { AutoModRulesContent(rules, editing, keywords, limit, p, vm, g, tick) }
        }

        // True if a rule with this trigger type already exists
        val has = { tt: Int -> rules.any { it.int_("trigger_type") == tt } }
        Group(title = t("Add a rule")) {
            SettingsRow(icon = Icons.Filled.FilterAlt, title = automodTitle(1),
                description = t("Block messages with words you choose"),
                onClick = { editing.value = buildJsonObject { put("trigger_type", 1) }; keywords.value = "" })
            // The row is hidden once a rule of that type exists. For example, if rules holds a
            // rule with trigger_type 3, has(3) is true and the spam row disappears. Type 1 has no
            // such check and is always offered.
            if (!has(3)) SettingsRow(icon = Icons.Filled.Report, title = automodTitle(3),
                description = t("Block messages that look like spam"),
                onClick = {
                    createAutoModRule(vm, tick, g, 3, automodTitle(3), buildJsonObject { })
                })
            // This rule is created directly, with the fixed presets array 1, 2, 3 as its metadata
            // and no editing step.
            if (!has(4)) SettingsRow(icon = Icons.Filled.Report, title = automodTitle(4),
                description = t("Insults, slurs and sexual content"),
                onClick = {
                    createAutoModRule(vm, tick, g, 4, automodTitle(4),
                        buildJsonObject { putJsonArray("presets") { add(1); add(2); add(3) } })
                })
            // The limit is pre-filled as the text "5" for the editor. Keywords are left as they
            // were.
            if (!has(5)) SettingsRow(icon = Icons.Filled.AlternateEmail, title = automodTitle(5),
                description = t("Block messages with too many mentions"),
                onClick = { editing.value = buildJsonObject { put("trigger_type", 5) }; limit.value = "5" })
            // Keywords are cleared so text from an earlier draft is not carried into this one.
            if (!has(6)) SettingsRow(icon = Icons.Filled.FilterAlt, title = automodTitle(6),
                description = t("Keep members from using these words in their names"),
                onClick = { editing.value = buildJsonObject { put("trigger_type", 6) }; keywords.value = "" })
        }
    }
}
