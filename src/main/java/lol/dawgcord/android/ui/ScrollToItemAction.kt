package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scroll-to-section action: animates [grid] to the item at [idx].
 */
internal class ScrollToItemAction(
    private val scope: CoroutineScope,
    private val grid: LazyGridState,
    private val idx: Int,
) : () -> Unit {
    /**
     * Returns immediately. The scroll runs in scope and is cancelled with it, and repeated taps
     * each launch an animation.
     */
    override fun invoke() {
        scope.launch { grid.animateScrollToItem(idx) }
    }
}
