/*
 * Draws one sound as a 40dp rounded card in a lazy grid, with an emoji marker and then the sound's
 * name. A tap passes the sound to onSound, and a long press asks the view model to preview it
 * instead.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Sound
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun LazyGridItemScope.SoundGridItemContent(
    items: List<Sound>,
    index: Int,
    p: Palette,
    vm: AppViewModel,
    onSound: (Sound) -> Unit,
) {
    // An index outside items throws instead of drawing an empty cell.
    val sound = items[index]
    // Clip comes before background and the click handler so the fill and press feedback keep the
    // rounded corners. Padding comes last, so it insets the content while the whole card stays
    // clickable.
    Row(
        modifier = Modifier
            .height(40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(p.card)
            .combinedClickable(
                onLongClick = { vm.previewSound(sound) },
                onClick = { onSound(sound) },
            )
            .padding(start = 8.dp, end = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The first non-null field wins. A sound with both an emojiId and an emojiName shows the
        // image from vm.endpoints.emoji, and the tinted fallback icon appears only when both are
        // null.
        when {
            sound.emojiId != null -> AsyncImage(
                model = vm.endpoints.emoji(sound.emojiId),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            sound.emojiName != null -> {
                Text(sound.emojiName, fontSize = 16.sp)
            }
            else -> Icon(
                imageVector = Icons.Filled.EmojiEmotions,
                contentDescription = null,
                tint = p.icon,
                modifier = Modifier.size(18.dp),
            )
        }
        Spacer(Modifier.width(6.dp))
        // One line with an ellipsis keeps every card at its fixed height.
        Text(
            text = sound.name,
            color = p.text,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
