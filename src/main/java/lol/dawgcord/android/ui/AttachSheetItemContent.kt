package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/** Grid cell content for the attach sheet: renders the gallery tile at the given index. */
class AttachSheetItemContent(
    private val items: List<GalleryItem>,
    private val vm: AppViewModel,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The grid's item count must equal items.size, or indexing here throws
        // IndexOutOfBoundsException.
        GalleryTile(vm, items[index])
    }
}
