/*
 * Shows a guild's moderation page with a verification-level group and a sensitive-content-filter
 * group, each drawing rows that share a local state seeded from the guild. Settings are sent to
 * the view model's editGuild, keyed by the guild id.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import kotlinx.serialization.json.JsonObject

@Composable
fun ModerationSettingsPage(vm: AppViewModel, g: Guild) {
    DC.p
    // Keyed on the guild's current value, so a new value arriving in g throws away any local pick
    // and reseeds the state.
    val level = remember(g.verificationLevel) { mutableStateOf(g.verificationLevel) }
    val explicit = remember(g.explicitFilter) { mutableStateOf(g.explicitFilter) }
    Page(t("Moderation"), { vm.nav.pop() }) {
        Group(null, t("Verification Level"),
            t("Members of the server must meet the following criteria before they can send messages in text channels or start a direct message. If a member has an assigned role, this does not apply.")) {
            // The rows object becomes the receiver, so content() resolves against it.
            with(ModerationLevelRows(g, level, vm)) { content() }
        }
        Group(null, t("Sensitive content filters"),
            t("Choose if server members can share image-based media detected by sensitive content filters. This applies to channels that are not age-restricted.")) {
            with(ModerationFilterRows(g, explicit, vm)) { content() }
        }
    }
}
internal fun ModerationSettingsPageSave(model: AppViewModel, guild: Guild, settings: JsonObject) { model.editGuild(guild.id, settings) }
