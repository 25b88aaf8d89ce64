/*
 * Lists a guild's auto-moderation rules, creates blocked-word or mention-spam rules, and edits an
 * existing rule's trigger metadata in a bottom sheet. The rule list is fetched from the REST
 * endpoint whenever the tick counter changes, and tick is handed to every create call. The editing
 * state holds the rule open in the sheet, while keywords and mentionLimit back the sheet's text
 * fields. These states are also passed to AutoModPageContent along with the rule list.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Auto-moderation settings page: rule list, rule editor sheet and its save action.
@Composable
fun AutoModPage(vm: AppViewModel, g: Guild) {
    val p = DC.p
    // ---- 自動管理 ----
    val rules = remember { mutableStateListOf<JsonObject>() }
    // Reload counter: any change restarts the LaunchedEffect below, which refetches the rules.
    val tick = remember { mutableStateOf(0) }

    val loaded = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val keywords = remember { mutableStateOf("") }
    // Starts at "5", the same limit the mention-spam create button sends.
    val mentionLimit = remember { mutableStateOf("5") }
    // On failure the previous list is kept, but loaded is still set true so the page stops
    // waiting.
    LaunchedEffect(tick.value) {
        runCatching { vm.rest.getList("/guilds/${g.id}/auto-moderation/rules") }
            .onSuccess { rules.clear(); rules.addAll(it) }
        loaded.value = true
    }

    Page(t("AutoMod"), onBack = { vm.nav.pop() }) {
        with(AutoModPageContent(p, rules, loaded, editing, keywords, mentionLimit, vm, g, tick)) { Content() }
        Spacer(Modifier.height(12.dp))
        // The code pairs trigger type 1 with the blocked-words title and an empty keyword_filter
        // array.
        DButton(t("Create blocked-word rule"), { createAutoModRule(vm, tick, g, 1, t("Blocked words"), buildJsonObject { putJsonArray("keyword_filter") {} }) })
        Spacer(Modifier.height(6.dp))
        // Trigger type 5 is paired with the mention-spam title and a starting mention_total_limit
        // of 5.
        DButton(t("Create mention-spam rule"), { createAutoModRule(vm, tick, g, 5, t("Mention spam"), buildJsonObject { put("mention_total_limit", 5) }) })
    }

    // 既存の自動管理ルールを編集する
    editing.value?.let { rule ->
        val ruleId = str(rule, "id")
        // A missing trigger_type falls back to 1, so the sheet shows the keyword field.
        val triggerType = int(rule, "trigger_type") ?: 1
        DSheet(onDismiss = { editing.value = null }) {
            Column(Modifier.padding(16.dp)) {
                Text(str(rule, "name") ?: automodTitle(triggerType), color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                if (triggerType == 5) {
                    // Keeps digits only and at most two of them, so typing "7a12" stores "71".
                    DTextField(
                        mentionLimit.value,
                        { mentionLimit.value = it.filter { c -> c.isDigit() }.take(2) },
                        null,
                        t("Mention limit"),
                        null,
                        keyboardType = KeyboardType.Number,
                    )
                } else {
                    DTextField(
                        keywords.value,
                        { keywords.value = it },
                        null,
                        t("Keywords"),
                        t("Separate words with commas, use * as a wildcard"),
                        singleLine = false,
                        minLines = 3,
                    )
                }
                Spacer(Modifier.height(16.dp))
                // Splits on commas, trims, and drops blanks, so "spam, , eggs " gives ["spam",
                // "eggs"].
                val words = keywords.value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                // Out-of-range or empty input is corrected: "0" becomes 1, "99" becomes 50, and ""
                // becomes 5.
                val limit = mentionLimit.value.toIntOrNull()?.coerceIn(1, 50) ?: 5
                val metadata = buildJsonObject {
                    // Only one metadata key is sent, chosen by trigger type, so the other input is
                    // ignored.
                    if (triggerType == 5) put("mention_total_limit", limit) else putJsonArray("keyword_filter") { words.forEach { add(it) } }
                }
                // Save stays disabled for keyword rules until at least one word is entered.
                DButton(t("Save"), {
                    // A rule without an id is created rather than patched, and the sheet is closed
                    // before the create call.
                    if (ruleId == null) {
                        editing.value = null
                        createAutoModRule(vm, tick, g, triggerType, automodTitle(triggerType), metadata)
                    } else {
                        // After a successful patch the sheet closes and tick is bumped, so the
                        // list reloads with the new metadata.
                        vm.act(t("Changes saved"), { editing.value = null; tick.value++ }) {
                            vm.rest.patch("/guilds/${g.id}/auto-moderation/rules/$ruleId", buildJsonObject { put("trigger_metadata", metadata) })
                        }
                    }
                }, Modifier.fillMaxWidth(), enabled = triggerType == 5 || words.isNotEmpty())
            }
        }
    }
}
