package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyListState

// Far from the top the list jumps there directly; closer in it animates.
suspend fun scrollToTop(state: LazyListState) {
    // Index 40 still animates. Only 41 and beyond jump.
    if (state.firstVisibleItemIndex > 40) state.scrollToItem(0) else state.animateScrollToItem(0)
}
