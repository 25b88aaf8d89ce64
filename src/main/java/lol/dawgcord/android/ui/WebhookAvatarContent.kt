/*
 * Draws a 40 dp avatar for a webhook JSON object, building a CDN image URL at size 80 from the
 * webhook's id and avatar hash.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str

internal class WebhookAvatarContent(
    private val h: JsonObject,
    private val vm: AppViewModel,
) {

    @Composable
    internal operator fun invoke() {
        val hash = h.str("avatar")
        // Without an avatar hash the url stays null, and a missing name falls back to "W".
        val url = hash?.let { "${vm.endpoints.cdn}/avatars/${h.str("id")}/$it.png?size=80" }
        Avatar(url = url, name = h.str("name") ?: "W", size = 40.dp)
    }
}
