/*
 * Shows a section title in a sticker grid as semibold 15sp text in the palette's header color. Top
 * padding is larger than bottom padding, so the title sits farther from the row above than from
 * its own stickers.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun LazyGridItemScope.StickerSectionHeader(p: Palette, title: String) {
    Text(
        text = title,
        color = p.header,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 6.dp, top = 10.dp, bottom = 4.dp),
    )
}
