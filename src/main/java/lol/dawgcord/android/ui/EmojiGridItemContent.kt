/*
 * Draws one picker-grid cell for a given index into a PickItem list, choosing the layout by the
 * item's kind. The grid calls invoke from inside its item content with that index. A tap reports a
 * single string through onEmoji: the raw character for a Unicode emoji, or the markdown of a
 * custom emoji. Custom emoji images come from a URL built by the view model's endpoints.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/**
 * One cell of the picker grid: a section header, a Unicode emoji or a custom emoji.
 * Emoji cells are square tap targets. A custom emoji with `usable == false` is dimmed and
 * can't be tapped; custom emoji animate only when [DC.animateEmoji] is on.
 */
internal class EmojiGridItemContent(
    private val entries: List<PickItem>,
    private val palette: Palette,
    private val onEmoji: (String) -> Unit,
    private val vm: AppViewModel,
) {
    /**
     * Written as an operator extension on LazyGridItemScope, so it can only be called from inside
     * a grid item's content. The index must be a valid position in entries.
     */
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Headers have no click handler, so only emoji cells respond to taps.
        when (val e = entries[index]) {
            is PickItem.Header -> Text(
                e.title,
                color = palette.header,
                fontWeight = FontWeight.SemiBold,
                fontSize = 15.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 6.dp, top = 12.dp, bottom = 6.dp),
            )
            is PickItem.Unicode -> Box(
                Modifier.aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                    .clickable { onEmoji(e.char) },
                contentAlignment = Alignment.Center,
            ) {
                // Drawn at 34dp, the same size as custom emoji images, so both kinds of cell line
                // up.
                EmojiImage(e.char, 34.dp)
            }
            is PickItem.Custom -> Box(
                Modifier.aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                    .alpha(if (e.usable) 1f else 0.35f)
                    .clickable(enabled = e.usable) { onEmoji(e.emoji.markdown) },
                contentAlignment = Alignment.Center,
            ) {
                // The animated flag is passed as true only when both conditions hold. For example,
                // an animated emoji with animateEmoji off requests the static image for that id.
                AsyncImage(
                    model = vm.endpoints.emoji(e.emoji.id, e.emoji.animated && DC.animateEmoji),
                    contentDescription = e.emoji.name,
                    modifier = Modifier.size(34.dp),
                )
            }
        }
    }
}
