/*
 * Renders one webhook's action buttons: a copy button that puts the webhook URL on the clipboard,
 * and a delete button behind a confirmation dialog. Deleting runs through the model's launch and
 * increments the shared tick counter on success, so code reading tick can reload.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// Copy-URL button only when the token is known, delete button always
@Composable
fun WebhookRow(
    token: String?, palette: Palette, model: AppViewModel,
    id: String, hook: JsonObject, tick: MutableState<Int>
) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Without a token no URL can be built, so the copy button is left out.
        if (token != null) {
            Icon(Icons.Filled.ContentCopy, t("Copy Webhook URL"),
                Modifier.size(32.dp).clip(CircleShape).clickable {
                    // For example, id "1" and token "abc" give api base followed by
                    // "/webhooks/1/abc".
                    model.copyToClipboard("${model.endpoints.api}/webhooks/$id/$token", t("Webhook URL copied"))
                }.padding(6.dp), tint = palette.icon)
        }
        Icon(Icons.Filled.Delete, t("Delete Webhook"),
            Modifier.size(32.dp).clip(CircleShape).clickable {
                // The hook's "name" field fills %s, or an empty string when absent.
                model.confirm(t("Delete Webhook"),
                    t("Are you sure you want to delete %s? This cannot be undone.", str(hook, "name") ?: ""),
                    t("Delete")) {
                    model.launch {
                        // Only a successful delete bumps tick; a failure leaves it unchanged.
                        runCatching { model.rest.deleteWebhook(id) }
                            .onSuccess { tick.value = tick.value + 1 }
                    }
                }
            }.padding(6.dp), tint = palette.danger)
    }
}
