/*
 * Shows a guild's audit log, with optional filters by user and by action type, and renders it
 * straight from the raw JSON that model.rest.auditLog returns. AuditPage holds the filter, picker,
 * detail and fetch state. A LaunchedEffect keyed on the guild and both filters refetches into
 * data, and the page body uses data to choose between loading, error and list. Tapping a row
 * stores its id, which opens AuditEntryDetailSheet. The picker sheets write back into the filter
 * state, and that change starts the next fetch. The small JsonElement extensions read fields
 * leniently, giving null or an empty list on a wrong type instead of throwing.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/** Audit-log action types offered in the filter. */
private val AuditActions: List<Pair<String, Int?>> = listOf(
    "All Actions" to null,
    "Guild Update" to 1,
    "Channel Create" to 10, "Channel Update" to 11, "Channel Delete" to 12,
    "Channel Overwrite Create" to 13, "Channel Overwrite Update" to 14, "Channel Overwrite Delete" to 15,
    "Member Kick" to 20, "Member Prune" to 21, "Member Ban Add" to 22, "Member Ban Remove" to 23,
    "Member Update" to 24, "Member Role Update" to 25, "Member Move" to 26, "Member Disconnect" to 27,
    "Bot Add" to 28,
    "Role Create" to 30, "Role Update" to 31, "Role Delete" to 32,
    "Invite Create" to 40, "Invite Update" to 41, "Invite Delete" to 42,
    "Webhook Create" to 50, "Webhook Update" to 51, "Webhook Delete" to 52,
    "Emoji Create" to 60, "Emoji Update" to 61, "Emoji Delete" to 62,
    "Message Delete" to 72, "Message Bulk Delete" to 73, "Message Pin" to 74, "Message Unpin" to 75,
    "Integration Create" to 80, "Integration Update" to 81, "Integration Delete" to 82,
    "Thread Create" to 110, "Thread Update" to 111, "Thread Delete" to 112,
    "AutoMod Rule Create" to 140, "AutoMod Rule Update" to 141, "AutoMod Rule Delete" to 142,
    "AutoMod Block Message" to 143,
    "Soundboard Sound Create" to 130, "Soundboard Sound Update" to 131, "Soundboard Sound Delete" to 132,
)

/**
 * Screen for one guild's audit log; every fetch, filter and detail view is driven by the state
 * declared at its top.
 */
@Composable
internal fun AuditPage(model: AppViewModel, guild: Guild) {
    // Null means a fetch is in progress; after each fetch it holds either the response or an empty
    // object.
    val data = remember { mutableStateOf<JsonObject?>(null) }
    // Filter state, saved across configuration changes.
    val userFilter = rememberSaveable { mutableStateOf<String?>(null) }
    // Holds an action code from the second element of an AuditActions pair; null means no action
    // filter.
    val actionFilter = rememberSaveable { mutableStateOf<Int?>(null) }
    // Which picker is showing (null / "user" / "action").
    val picking = remember { mutableStateOf<String?>(null) }
    // Id of the entry whose details are shown.
    val detailState = remember { mutableStateOf<String?>(null) }
    // Whether the last fetch failed.
    val failed = remember { mutableStateOf(false) }
    // Palette passed to the row helpers and the detail sheet.
    val p = DC.p

    // Re-fetch whenever the filters change.
    LaunchedEffect(guild.id, userFilter.value, actionFilter.value) {
        // Reset before the request so the spinner shows and a previous error does not linger while
        // the new filters load.
        data.value = null
        failed.value = false
        // A failed request becomes an empty object and is flagged, so the page shows an error
        // instead of loading forever; at most 100 entries are asked for.
        data.value = runCatching { model.rest.auditLog(guild.id, 100, userFilter.value, actionFilter.value) }
            .onFailure { if (it is CancellationException) throw it; failed.value = true }
            .getOrNull() ?: JsonObject(emptyMap())
    }

    // The back action pops the navigation stack.
    Page(t("Audit Log"), { model.nav.pop() }) {
        // Filter rows.
        CpRow(p, "Filter by User", subtitle = if (userFilter.value == null) "Anyone" else "${userFilter.value}",
            onClick = { picking.value = "user" }, chevron = "›")
        // The subtitle resolves the code to its label, and unknown codes fall back to a generic
        // label, e.g. code 99 becomes "Action 99".
        CpRow(p, "Filter by Action",
            subtitle = if (actionFilter.value == null) "All actions"
                       else AuditActions.firstOrNull { it.second == actionFilter.value }?.first ?: "Action ${actionFilter.value}",
            onClick = { picking.value = "action" }, chevron = "›")
        (userFilter.value != null || actionFilter.value != null).takeIf { it }?.let {
            // Only shown while some filter is set; clearing both changes the effect keys, so the
            // unfiltered log is fetched again.
            CpRow(p, "Clear filters", danger = true, onClick = {
                userFilter.value = null; actionFilter.value = null
            })
        }
        Spacer(Modifier.height(8.dp))
        // Order matters: the null check comes first, so a pending fetch shows the spinner even if
        // failed is still stale.
        when {
            data.value == null -> Loading()
            // A failed fetch leaves data as an empty object, so without this branch the page would
            // show an empty list.
            failed.value -> Txt(t("Couldn't load the audit log"), fontSize = 14.sp, color = p.muted, maxLines = 1)
            else -> {
                // Users indexed by id so each row can turn its user_id into a username without
                // scanning the array.
                val users = data.value!!["users"].a().associateBy { it.obj()?.get("id")?.s() ?: "" }
                val rows = data.value!!["audit_log_entries"].a()
                // Rows without an id fall back to their JSON text as the list key.
                FlatList(rows, keyOf = { it.obj()?.get("id")?.s() ?: it.toString() }, fillMaxSize = false) { e ->
                                val o = e.obj() ?: return@FlatList
                                val action = o["action_type"].int()
                                // Prefer the username from the users array; otherwise show the
                                // digit run found in user_id, or the raw string if there is none.
                                val actor = users[o["user_id"].s()]?.obj()?.get("username")?.s()
                                    ?: snowExtract(o["user_id"].s() ?: "")
                                // An em dash stands in when the entry has no target_id.
                                val target = o["target_id"].s()?.let { snowExtract(it) } ?: "—"
                                val reason = o["reason"].s()
                                Div(p)
                                // Tapping stores this entry's id, which makes the detail sheet
                                // below appear.
                                Row(Modifier.fillMaxWidth().clickable { detailState.value = o["id"].s() }.padding(12.dp, 8.dp)) {
                                    Ico(Icons.Filled.Description, 22.dp, p.header)
                                    Spacer(Modifier.width(10.dp))
                                    Col(Modifier.weight(1f)) {
                                        // Same label lookup as the filter row, including the
                                        // "Action N" fallback.
                                        Txt(AuditActions.firstOrNull { it.second == action }?.first ?: "Action $action",
                                            fontSize = 14.sp, color = p.text, maxLines = 1)
                                        // The actor and target are shown on a single secondary
                                        // line.
                                        Txt("on $target · by $actor", fontSize = 11.sp, color = p.muted, maxLines = 1)
                                        // Shows the entry's reason inline under the entry.
                                        reason?.let {
                                            Txt("\"$it\"", fontSize = 11.sp, color = p.muted, maxLines = 1)
                                        }
                                    }
                                    // Chevron hints that the row opens its details.
                                    Ico(Icons.Filled.ChevronRight, 14.dp, p.muted)                       // "open details"
                                }
                }
                // The entry is looked up again by id in the current data, so after a refetch that
                // drops it the sheet receives null and shows no body.
                detailState.value?.let { eid ->
                    val entry = data.value!!["audit_log_entries"].a().firstOrNull { it.obj()?.get("id")?.s() == eid }?.obj()
                    // The sheet clears detailState itself when dismissed.
                    AuditEntryDetailSheet(p, entry, detailState)
                }
            }
        }
    }

    // Picker sheets sit outside Page so they overlay it, and only one shows at a time because
    // picking holds a single value.
    when (picking.value) {
        "user" -> MemberPickerSheet(model, guild, emptySet(), t("Filter by User"), { picking.value = null }) { uid ->
            userFilter.value = uid
            // Closing the picker after the filter is set; the filter change relaunches the fetch
            // effect.
            picking.value = null
        }
        "action" -> DSheet({ picking.value = null }) {
            // Title of the action picker sheet.
            Text(t("Filter by Action"), color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            // The height cap plus scrolling keeps the long action list inside the sheet.
            Column(Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                // All action options are grouped together in one block.
                Group {
                    // Picking "All Actions" stores null, which removes the action filter; every
                    // choice also closes the sheet.
                    AuditActions.forEach { (label, code) ->
                        CpRow(p, label,
                            subtitle = if (actionFilter.value == code) "Selected" else null,
                            onClick = { actionFilter.value = code; picking.value = null })
                    }
                }
                // Bottom spacing below the action list.
                Spacer(androidx.compose.ui.Modifier.height(16.dp))
            }
        }
    }
}

/** One audit entry in full: who, on what, why, and each changed field as old → new. */
@Composable
private fun AuditEntryDetailSheet(p: Palette, entry: JsonObject?, state: MutableState<String?>) = DSheet({ state.value = null }) {
    // A null entry leaves the sheet with no body, but it can still be dismissed.
    val o = entry ?: return@DSheet
    // Action code, used to pick the sheet title.
    val action = o["action_type"].int()
    // Title uses the same label lookup as the list rows.
    Text(AuditActions.firstOrNull { it.second == action }?.first ?: "Action $action", color = p.header, fontSize = 18.sp,
        fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
    // The entry's fields and changes are listed in one group.
    Group(Modifier.padding(horizontal = 16.dp)) {
        // Shows raw ids for User and Target, not the resolved usernames used in the list.
        KV(t("User"), o["user_id"].s())
        KV(t("Target"), o["target_id"].s())
        KV(t("Reason"), o["reason"].s())
        // Each change object gives one row; a missing key shows "?", and a missing old or new side
        // shows "—".
        o["changes"].a().mapNotNull { it.obj() }.forEach { c ->
            KV(c["key"].s() ?: "?", "${c["old_value"]?.let(::auditValue) ?: "—"} → ${c["new_value"]?.let(::auditValue) ?: "—"}")
        }
    }
    // Bottom spacing inside the detail sheet.
    Spacer(Modifier.height(16.dp))
}

// Lenient reads of the raw audit-log JSON.
private fun JsonElement?.a(): List<JsonElement> = (this as? JsonArray).orEmpty()
/**
 * Null for a null element or for any element that is not an object.
 */
private fun JsonElement?.obj(): JsonObject? = this as? JsonObject
/**
 * Null for a missing element, a non-primitive element or a JSON null.
 */
private fun JsonElement?.s(): String? = (this as? JsonPrimitive)?.contentOrNull
/**
 * Null unless the primitive's content parses as an Int, e.g. "12" gives 12 and "abc" gives null.
 */
private fun JsonElement?.int(): Int? = (this as? JsonPrimitive)?.intOrNull

/** The snowflake inside a string such as "<@123…>", else the string itself. */
private fun snowExtract(s: String): String = Regex("\\d{15,}").find(s)?.value ?: s
