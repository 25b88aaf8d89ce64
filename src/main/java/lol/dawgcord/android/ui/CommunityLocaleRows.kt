/*
 * Renders one radio row per entry of COMMUNITY_LANGUAGES, marking as selected the entry whose code
 * equals the guild's current preferred locale. Tapping a row clears the shared picking state, then
 * asks the view model to edit the guild with a JSON body holding only preferred_locale set to that
 * row's code.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild

internal class CommunityLocaleRows(
    private val guild: Guild,
    private val model: AppViewModel,
    private val picking: MutableState<String?>,
) {

    @Composable
    internal operator fun ColumnScope.invoke() {
        for ((code, name) in COMMUNITY_LANGUAGES) {
            // A guild with no preferred locale is treated as en-US, so only an en-US row can show
            // as selected then.
            val current = guild.preferredLocale ?: "en-US"
            val isSelected = current == code
            // The click lambda is remembered per model, guild and code, so each row keeps one
            // stable lambda across recompositions.
            val onClick = remember(model, guild, code) {
                {
                    picking.value = null
                    model.editGuild(guild.id, buildJsonObject {
                        put("preferred_locale", code)
                    })
                }
            }
            RadioRow(label = name, selected = isSelected, onClick = onClick)
        }
    }
}
