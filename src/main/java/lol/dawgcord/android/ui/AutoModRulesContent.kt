/*
 * Shows each auto-moderation rule of a guild as a settings row with a trigger icon, an on/off
 * switch and a delete button. Rules come in as raw JSON objects in a snapshot list, and their
 * fields are read with null-returning helpers. Tapping a keyword or mention rule copies its values
 * into the shared editing, keywords and limit states. Toggling and deleting both go through
 * vm.act, with a callback that increments tick.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import kotlinx.serialization.json.JsonObject

import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.data.strings
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.AutoModRulesContent(
    rules: SnapshotStateList<JsonObject>,
    editing: MutableState<JsonObject?>,
    keywords: MutableState<String>,
    limit: MutableState<String>,
    p: Palette,
    vm: AppViewModel,
    g: Guild,
    tick: MutableState<Int>,
) {
    rules.forEach { r ->
        val id = str(r, "id") ?: return@forEach
        val type = int(r, "trigger_type")
        val meta = obj(r, "trigger_metadata")
        // Missing metadata or a missing keyword_filter gives an empty list, so the subtitle reads
        // "0 keywords".
        val words = meta?.let { arr(it, "keyword_filter") }?.let { strings(it) } ?: emptyList()
        val title = str(r, "name") ?: automodTitle(type)
        // Only keyword (1, 6) and mention (5) rules can be edited
        val (sub, onEdit) = when (type) {
            // For example, keywords ["spam", "scam"] give the subtitle "2 keywords" and the field
            // text "spam, scam". The limit field falls back to 5 when mention_total_limit is
            // absent.
            1, 6 -> plural(words.size, "%d keyword", "%d keywords") to remember(r, words) { { editing.value = r; keywords.value = words.joinToString(", "); limit.value = (meta?.let { int(it, "mention_total_limit") } ?: 5).toString() } }
            // The subtitle falls back to 0 when no limit is set, while the editor is seeded with
            // 5.
            5 -> t("Up to %s mentions", (meta?.let { int(it, "mention_total_limit") } ?: 0).toString()) to remember(r, words) { { editing.value = r; keywords.value = words.joinToString(", "); limit.value = (meta?.let { int(it, "mention_total_limit") } ?: 5).toString() } }
            else -> automodTitle(type) to null
        }
        SettingsRow(
            title, subtitle = sub, leading = { AutoModTriggerIcon(type, p) },
            trailing = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A missing or non-boolean enabled field shows the switch as off.
                    val enabled = bool(r, "enabled") == true
                    // The toggle callback is remembered per view model, guild and id, so it is not
                    // rebuilt on every recomposition.
                    DSwitch(enabled, remember(vm, g, id) { { v: Boolean -> vm.act(null, { tick.value++ }) { vm.toggleAutoModRule(g, id, v) } } })
                    Icon(Icons.Filled.Delete, t("Delete"), tint = p.danger,
                        modifier = Modifier.size(32.dp).clip(CircleShape).clickable(onClick = remember(vm, r, g, id) { {
                            // Deletion runs only from the confirm callback, never directly from
                            // the tap.
                            confirm(vm, t("Delete Rule"), t("Delete %s?", str(r, "name") ?: ""), t("Delete")) {
                                vm.act(t("Rule deleted"), { tick.value++ }) { vm.deleteAutoModRule(g, id) }
                            }
                        } }).padding(6.dp))
                }
            },
            onClick = onEdit,
        )
    }
}
