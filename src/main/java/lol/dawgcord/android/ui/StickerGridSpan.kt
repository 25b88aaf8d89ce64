/*
 * Gets the sticker at index and calls span with this scope as its receiver, so span can read the
 * grid's line sizes.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import lol.dawgcord.android.data.Sticker

internal fun LazyGridItemSpanScope.StickerGridSpan(
    span: LazyGridItemSpanScope.(Sticker) -> GridItemSpan,
    items: List<Sticker>,
    index: Int,
): GridItemSpan {
    return span.invoke(this, items[index])
}
