package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// ---- Auto-moderation detail ----
// Keyword-spam rules (trigger type 6) only alert; other triggers block the message.
internal fun createAutoModRule(model: AppViewModel, ruleCount: MutableState<Int>, guild: Guild, triggerType: Int, name: String, triggerMetadata: JsonObject) = model.act(t("Rule created"), { ruleCount.value += 1 }) {
    model.rest.send("POST", "/guilds/${guild.id}/auto-moderation/rules",
        buildJsonObject {
            put("name", name)
            // Event type and action type both switch on trigger 6; change them together so
            // alert-only rules keep a matching event type.
            put("event_type", if (triggerType == 6) 2 else 1)
            put("trigger_type", triggerType)
            put("enabled", true)
            put("trigger_metadata", triggerMetadata)
            putJsonArray("actions") {
                addJsonObject {
                    put("type", if (triggerType == 6) 4 else 1)
                    // Every action is sent with an empty metadata object rather than leaving the
                    // key out.
                    putJsonObject("metadata") {}
                }
            }
        })
}

// ---- Community / discovery page ----
@Composable
internal fun CommunityPage(vm: AppViewModel, g: Guild) {
    val p = DC.p
    // Holds the guild field name whose sheet is open; null means no sheet is shown.
    val pickChannelFor = remember { mutableStateOf<String?>(null) }
    Page(t("Community Settings"), { vm.nav.pop() }) {
        Group(subtitle = t("Please select the channel that hosts your rules. This channel will by default start from the top and will feature a special header.")) {
            communityRulesChannelHint(g, pickChannelFor)
        }
        Group(subtitle = t("This is the channel where the instance will send relevant updates for Community admins and moderators. As some info might be sensitive, we recommend selecting a role-restricted channel.")) {
            communityUpdatesChannelHint(g, pickChannelFor)
        }
        Group(subtitle = t("This is the channel where the instance will send you important safety updates about your server. As some info might be sensitive, we recommend selecting a role-restricted channel.")) {
            communitySafetyChannelHint(g, pickChannelFor)
        }
        Group(subtitle = t("Servers are shown first in search and recommendations to people who speak the selected language.")) {
            communityLocaleHint(g, pickChannelFor)
        }
        Group(subtitle = t("This will remove specific features for Community Servers, like Server Discovery and Server Insights.")) {
            CommunityDisableRow(vm, g)
        }
    }

    pickChannelFor.value?.let { field ->
        if (field == "preferred_locale") {
            // The preferred locale gets its own sheet instead of a channel picker.
            DSheet(onDismiss = { pickChannelFor.value = null }) {
                Column(Modifier.padding(16.dp)) {
                    Group { communityChannelPicker(g, vm, pickChannelFor) }
                }
            }
            // Leaves the let block so the channel picker below is not also opened for the locale.
            return@let
        }
        // Any field other than the first two falls through to the safety-alerts channel.
        val current = when (field) {
            "rules_channel_id" -> g.rulesChannelId
            "public_updates_channel_id" -> g.publicUpdatesChannelId
            else -> g.safetyAlertsChannelId
        }
        ChannelPickerSheet(
            guild = g,
            selected = current,
            noneLabel = if (field == "safety_alerts_channel_id") t("None") else null,
            onDismiss = { pickChannelFor.value = null },
            onPick = { id ->
                pickChannelFor.value = null
                vm.editGuild(g.id, buildJsonObject {
                    // A null pick is sent as an explicit JSON null so the field is cleared rather
                    // than left out.
                    if (id == null) put(field, JsonNull) else put(field, id)
                })
            },
        )
    }
}
