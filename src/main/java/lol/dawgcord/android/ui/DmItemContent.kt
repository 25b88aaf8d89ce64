/*
 * Renders the channel at a lazy-list index as a DM row for the given view model; the item scope
 * argument is not used.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel

internal class DmItemContent(private val items: List<Channel>, private val vm: AppViewModel) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
  ): Unit = run {
    // The index must be within the list, or the lookup throws.
    val ch = items.get(index)
    DmRow(vm = vm, channel = ch)
  }
}
