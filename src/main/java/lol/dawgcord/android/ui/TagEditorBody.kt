/*
 * Renders the body of a server tag editor inside a column: a loading placeholder until data is
 * ready, then a live preview of the current user's name with a tag chip, a tag text field, badge
 * and color pickers, and an optional remove button. All editor state comes in as MutableState and
 * SnapshotStateList holders owned by the caller. This body, TagEditorBadgeFlow and
 * TagEditorColorRows read and write the same holders, so any edit recomposes the preview chip at
 * once.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette
import java.util.Locale
import kotlinx.serialization.json.JsonObject

// ── BODY ────────────────────────────────────────────────────────────

@Composable
internal fun ColumnScope.TagEditorBody(
    viewModel: AppViewModel,
    guild: Guild,
    palette: Palette,
    loadedState: MutableState<Boolean>,
    badgeState: MutableState<Int>,
    primaryState: MutableState<Int>,
    secondaryState: MutableState<Int>,
    tagState: MutableState<String>,
    valid: Boolean,
    badges: SnapshotStateList<JsonObject>,
    colorForState: MutableState<Int?>,
    hadTagState: MutableState<Boolean>,
) {
    // Returning early skips every later section, so nothing is drawn from the state holders until
    // loadedState becomes true.
    if (!loadedState.value) { Loading(); return }

    Text(t("Members can wear this tag next to their name across Dawgcord."),
        fontSize = 14.sp, color = palette.muted,
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp))

    // Preview card
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(palette.card)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reading me into a local lets the null check smart-cast it for UserAvatar; with no user,
        // only the spacer and an empty name appear.
        val me = viewModel.me
        if (me != null) UserAvatar(viewModel, me.id, size = 40.dp, user = me, showStatus = false)
        Spacer(Modifier.width(12.dp))
        Text(viewModel.me?.displayName ?: "", fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold, color = palette.header)
        Spacer(Modifier.width(6.dp))
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(palette.modSubtle)
                .padding(horizontal = 5.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The image URL is built from the current badge and both color states at size 32, so
            // changing any of them reloads the chip's image.
            AsyncImage(
                model = tagPreviewUrl(viewModel, primaryState, secondaryState, badgeState.value, 32),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
            )
            Spacer(Modifier.width(3.dp))
            // A blank tag shows the placeholder text so the chip keeps its shape before anything
            // is typed.
            Text(tagState.value.ifBlank { "TAG" }, fontSize = 12.sp,
                fontWeight = FontWeight.Bold, color = palette.header)
        }
    }
    Spacer(Modifier.height(16.dp))

    // The change handler is remembered per tagState, and every keystroke is normalized:
    // non-letters and non-digits are dropped, the rest is cut to four characters, then uppercased
    // with Locale.ROOT so the result does not depend on the device locale, e.g. "d-a wg7" becomes
    // "dawg7", then "dawg", then "DAWG". The error shows only when the field is non-empty and
    // valid is false, so an empty field shows just the helper.
    DTextField(
        value = tagState.value,
        onValueChange = remember(tagState) {
            { raw: String ->
                tagState.value = raw
                    .filter { it.isLetterOrDigit() }
                    .take(4).uppercase(Locale.ROOT)
            }
        },
        label = t("Tag"), placeholder = "DAWG",
        maxLength = 4,
        error = if (tagState.value.isNotEmpty() && !valid) t("Use 2 to 4 letters or numbers.") else null,
        helper = t("2 to 4 letters or numbers."),
    )

    SectionLabel(t("Badge"))
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Badge choices wrap across lines; the badge flow gets the color states too, so its items
        // can be drawn with the chosen colors.
        TagEditorBadgeFlow(badges, palette, badgeState, viewModel, primaryState, secondaryState)
    }

    Group(title = t("Badge Colors")) {
        TagEditorColorRows(primaryState, colorForState, secondaryState)
    }

    // The remove button shows only while hadTagState is true.
    if (hadTagState.value) {
        Spacer(Modifier.height(16.dp))
        DButton(
            label = t("Remove Server Tag"),
            onClick = remember(viewModel, guild, tagState) {
                {
                    // Nulls are passed for all four tag values; the trailing lambda, when
                    // setGuildTag invokes it, clears hadTagState and the tag text, which hides
                    // this button and resets the field and preview.
                    viewModel.setGuildTag(guild.id, null, null, null, null) {
                        hadTagState.value = false; tagState.value = ""
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            kind = ButtonKind.DANGER,
        )
    }
}
