/*
 * Renders the body of the webhook editor sheet: a name field, a channel row, an optional copy-URL
 * button, and Save and Delete buttons. The name and channel state holders come from the caller and
 * are edited in place; Save reads them back through editWebhookFromForm. After a successful save
 * or delete, the code sets the shared editing state to null and increments tick, so the caller
 * sees both changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

// The webhook editor's sheet body.
internal class GuildWebhooksSheetContent(
    private val token: String?,
    private val vm: AppViewModel,
    private val id: String,
    private val hook: JsonObject,
    private val name: MutableState<String>,
    private val guild: Guild,
    private val channel: MutableState<String?>,
    private val picking: MutableState<Boolean>,
    private val editing: MutableState<JsonObject?>,
    private val tick: MutableState<Int>
) {
    @Composable
    operator fun invoke(sheetScope: ColumnScope) {
        // This local shadows the constructor property; the null check and the URL below both read
        // it.
        val token = token
        Column(modifier = Modifier.padding(16.dp)) {
            // Names longer than 80 characters are capped by maxLength, and a blank name disables
            // Save further down.
            DTextField(value = name.value, onChange = { name.value = it }, label = t("Name"), maxLength = 80)
            Spacer(Modifier.height(10.dp))
            Group {
                WebhookChannelRow(guild = guild, channel = channel, picking = picking)
            }
            // "Copy Webhook URL" — only shown when the webhook has a token.
            if (token != null) {
                Spacer(Modifier.height(10.dp))
                // The URL joins the API endpoint, the webhook id and its token, so id "123" with
                // token "abc" gives "<api>/webhooks/123/abc".
                DButton(
                    t("Copy Webhook URL"),
                    onClick = {
                        vm.copyToClipboard("${vm.endpoints.api}/webhooks/$id/$token", t("Webhook URL copied"))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    kind = ButtonKind.SECONDARY,
                    icon = Icons.Filled.ContentCopy
                )
            }
            Spacer(Modifier.height(10.dp))
            // Save is enabled only while the name has a non-whitespace character.
            DButton(
                t("Save"),
                onClick = {
                    vm.act(t("Changes saved"), {
                        // Each success increments tick by one, so anything observing it sees a new
                        // value even if the same webhook is saved twice.
                        editing.value = null
                        tick.value++
                    }) { editWebhookFromForm(vm, id, name, channel) }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = name.value.isNotBlank()
            )
            Spacer(Modifier.height(8.dp))
            // The delete request is issued only from the confirm callback, never directly by this
            // click.
            DButton(
                t("Delete Webhook"),
                onClick = {
                    vm.confirm(t("Delete Webhook"), t("Are you sure you want to delete %s? This cannot be undone.", str(hook, "name").orEmpty()), t("Delete")) {
                        vm.act(t("Webhook deleted"), {
                            editing.value = null
                            tick.value++
                        }) { webhookDeleteBlock(vm, id) }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                kind = ButtonKind.DANGER
            )
        }
    }
}
