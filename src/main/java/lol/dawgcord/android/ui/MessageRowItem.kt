/*
 * Renders one ChatRow in a lazy list by its kind: messages get the grouping flag and a highlight
 * when their id matches the view model's highlighted id.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import lol.dawgcord.android.data.Channel

class MessageRowItem(private val row: ChatRow, private val vm: AppViewModel, private val channel: Channel) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // Null fade specs keep the placement animation but drop fading in and out.
        val modifier = Modifier.animateItem(fadeInSpec = null, fadeOutSpec = null)
        when (row) {
            is ChatRow.Msg -> MessageItem(vm, row.m, channel, row.grouped, row.m.id == vm.highlightMessageId, modifier)
            is ChatRow.Day -> DayDivider(row.ms)
            is ChatRow.New -> NewDivider()
        }
    }
}
