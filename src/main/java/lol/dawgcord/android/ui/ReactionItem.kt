/*
 * Renders one reaction pill inside a lazy list: it reads the reaction at index i and colors the
 * pill by comparing its key with a shared selection state owned by the caller. Tapping writes that
 * key into the same state, so every pill reading it recomposes with the new highlight. A custom
 * emoji loads as an image from a URL built by the view model; otherwise the emoji name is drawn as
 * text.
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Reaction
import lol.dawgcord.android.ui.theme.Palette

/**
 * One reaction pill in the reactions sheet: the custom emoji image or the
 * unicode glyph plus the count, highlighted when its key is the selected one.
 * Tapping the pill selects it.
 */
class ReactionItem(
    private val items: List<Reaction>,
    private val palette: Palette,
    private val selected: MutableState<String?>,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // items[i] throws if i is out of range, so the caller must pass an index within the list.
        val r = items[i]
        // Keyed on the state holder and the reaction, so the click lambda is rebuilt only when
        // either changes.
        val onPick = remember(selected, r) {
            { selected.value = r.key }
        }
        // Clipping before background and clickable gives both the fill and the ripple the circle
        // shape, and padding last keeps the whole 36dp pill tappable.
        val pillMod = Modifier
            .height(36.dp)
            .clip(CircleShape)
            .background(if (r.key == reactionsSheetSelected(selected)) palette.reactionMeBg else palette.modSubtle)
            .clickable(onClick = onPick)
            .padding(horizontal = 12.dp)
        Row(verticalAlignment = Alignment.CenterVertically, modifier = pillMod) {
            if (r.emojiId != null) {
                // The emoji name doubles as the image's content description.
                AsyncImage(r.emojiId.let { vm.endpoints.emoji(it, r.animated) }, r.emojiName,
                    Modifier.size(18.dp))
            } else Text(r.emojiName, fontSize = 16.sp)
            Spacer(Modifier.width(6.dp))
            Text(r.count.toString(), color = palette.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }

    /**
     * Reading the state during composition subscribes this pill to selection changes.
     */
    private fun reactionsSheetSelected(state: MutableState<String?>): String? = state.value
}
