/*
 * Draws a horizontally scrolling row of active-now cards inside one lazy-list item, one card per
 * user id and activity pair.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Activity

internal class MessagesActiveRow(private val active: List<Pair<String, Activity>>, private val vm: AppViewModel) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope): Unit = run {
    // The bottom padding separates the row from the items below it; horizontal content padding
    // keeps the first and last cards off the edges, and cards sit 8 dp apart.
    LazyRow(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), contentPadding = PaddingValues(horizontal = 12.dp), reverseLayout = false, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      // Each card is keyed by the user id, the first half of its pair, so ids must be unique
      // within the list; content type is null for every card because all cards are the same kind.
      items(count = active.size, key = { active.get(it).component1() }, contentType = { null }, itemContent = { idx ->
        val (id, act) = active.get(idx)
        ActiveNowCard(vm = vm, userId = id, activity = act)
      })
    }
  }
}
