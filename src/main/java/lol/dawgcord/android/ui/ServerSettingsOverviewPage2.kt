/*
 * Renders the Save button for a server's overview settings and sends the edited fields to the view
 * model as one JSON patch. The field values live in MutableState objects shared with the editors,
 * so the click handler reads whatever they hold at tap time. The dirty flag is a plain Boolean
 * fixed when the page is built.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.ui.theme.Palette

internal class ServerSettingsOverviewPage(
    private val model: AppViewModel,
    private val guild: Guild,
    private val name: MutableState<String>,
    private val description: MutableState<String>,
    private val systemChannel: MutableState<String?>,
    private val afkChannel: MutableState<String?>,
    private val afkTimeout: MutableState<Int>,
    private val notifications: MutableState<Int>,
    private val dirty: Boolean,
    private val palette: Palette,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
                    // Enabled only when there are unsaved edits and the trimmed name has at least
                    // two characters; " a " trims to "a", which has length 1, so the button stays
                    // disabled.
                    TextButton(
                        enabled = dirty && name.value.trim().length >= 2,
                        onClick = {
                            model.editGuild(guild.id, buildJsonObject {
                                put("name", name.value.trim())
                                // A description that is blank after trimming is sent as JSON null.
                                put("description", description.value.trim().ifEmpty { null })
                                put("system_channel_id", systemChannel.value?.let { JsonPrimitive(it) } ?: JsonNull)
                                put("afk_channel_id", afkChannel.value?.let { JsonPrimitive(it) } ?: JsonNull)
                                put("afk_timeout", afkTimeout.value)
                                put("default_message_notifications", notifications.value)
                            })
                        },
                    ) { ServerSettingsOverviewPage2Content(dirty, palette) }
    }
}
