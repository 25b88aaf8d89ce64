/*
 * Draws the message at index i by passing it and the view model to ResultMessage. The lazy item
 * scope parameter is not used, and i must be a valid index into items.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Message

class PinsTabItemContent(
    private val items: List<Message>,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, i: Int) {
        val m = items[i]
        ResultMessage(vm, m)
    }
}
