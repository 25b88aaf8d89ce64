/*
 * Draws one message component as a 34dp rounded pill whose content row is an optional emoji, the
 * label, a link icon for style 5 and a spinner. The remembered `asking` flag ties the click
 * handler to the row: it is set when a request starts, blocks further clicks, shows the spinner
 * and is cleared when `clickButton` finishes. A disabled component keeps its fill colour at half
 * alpha and takes no clicks.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.theme.DC

// Message components

/** A message component button: the style picks the colour, link buttons (style 5) open
 *  their URL, others send their custom id and show a spinner while the request runs. */
@Composable
fun ComponentButton(model: AppViewModel, message: Message, comp: JsonObject) {
    val p = DC.p
    val uri = LocalUriHandler.current
    // A missing style counts as 1, so it gets the brand fill and white text.
    val style = int_(comp, "style") ?: 1
    // Only an explicit true disables the button; a missing or null flag leaves it enabled.
    val disabled = bool(comp, "disabled") == true
    // Keyed on message id and custom id, so a slot reused for another button starts idle instead
    // of inheriting a spinner.
    var asking by remember(message.id, str(comp, "custom_id")) { mutableStateOf(false) }

    // Any other style, e.g. 2 or 5, falls through to the secondary fill.
    val fill = when (style) { 3 -> p.positive; 4 -> p.danger; 1 -> p.brand; else -> p.secondaryButton }
    // This colour is reused for the label, the link icon and the spinner.
    val text = if (style in listOf(1, 3, 4)) Color.White else p.secondaryButtonText
    Row(
        Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (disabled) fill.copy(alpha = 0.5f) else fill)
            .clickable(enabled = !disabled && !asking) {
                if (style == 5) {
                    // Link buttons open their URL out right here.
                    str(comp, "url")?.let { runCatching { uri.openUri(it) } }
                } else {
                    // A non-link button without custom_id does nothing when clicked.
                    str(comp, "custom_id")?.let { custom ->
                        asking = true
                        model.launch {
                            try {
                                model.clickButton(message, custom)
                            } finally {
                                asking = false
                            }
                        }
                    }
                }
            }
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        obj(comp, "emoji")?.let { emoji ->
            when {
                // An id means a custom emoji, loaded as an image from the emoji endpoint;
                // otherwise the name is drawn as a Unicode emoji.
                str(emoji, "id") != null -> AsyncImage(model.endpoints.emoji(str(emoji, "id")!!), null, Modifier.size(18.dp))
                str(emoji, "name") != null -> EmojiImage(str(emoji, "name")!!, 18.dp)
            }
            // The gap is added whenever an emoji object exists, even if it has neither id nor
            // name.
            Spacer(Modifier.width(6.dp))
        }
        str(comp, "label")?.let { Text(it, color = text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1) }
        if (style == 5) {
            Spacer(Modifier.width(6.dp))
            Icon(Icons.AutoMirrored.Filled.OpenInNew, null, Modifier.size(14.dp), tint = text)
        }
        if (asking) {
            Spacer(Modifier.width(6.dp))
            CircularProgressIndicator(Modifier.size(14.dp), color = text, strokeWidth = 2.dp)
        }
    }
}
