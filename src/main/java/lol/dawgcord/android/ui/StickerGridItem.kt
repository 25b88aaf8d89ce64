/*
 * Draws one square, rounded, tappable sticker grid cell, passing the sticker at index to onSticker
 * on tap.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.data.Sticker
import lol.dawgcord.android.ui.theme.DC

@Composable
fun LazyGridItemScope.StickerGridItem(
    index: Int,
    items: List<Sticker>,
    onSticker: (Sticker) -> Unit,
    vm: AppViewModel,
) {
    // Throws if index is outside items, so it must index the same list the grid was built from.
    val s = items[index]
    // Clip comes before clickable so the ripple follows the rounded corners, and padding comes
    // last so the whole cell stays tappable while the sticker is inset 6 dp.
    Box(modifier = Modifier
        .aspectRatio(1f)
        .clip(RoundedCornerShape(12.dp))
        .clickable { onSticker(s) }
        .padding(6.dp), contentAlignment = Alignment.Center) {
        // Animation is off only when DC.stickerAnimation is exactly "never", and any other value
        // animates.
        StickerView(
            vm = vm,
            s = s,
            modifier = Modifier.fillMaxSize(),
            animate = DC.stickerAnimation != "never",
        )
    }
}
