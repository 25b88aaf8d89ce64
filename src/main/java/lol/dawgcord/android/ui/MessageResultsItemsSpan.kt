/*
 * Maps a grid index to the item's span by calling the span lambda with the grid's span scope as
 * receiver.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class MessageResultsItemsSpan(private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan, private val items: List<Any>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = scope.span(items[index])
}
