package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Relationship

// One tab chip. The third tab (index 2) also shows how many of its
// relationships are of type 3.
@Composable
internal fun FriendsTabChip(
  labels: List<String>,
  lists: List<List<Relationship>>,
  tab: MutableState<Int>,
  i: Int,
) {
  // Only tab 2 counts type-3 entries, so other tabs never get a count suffix.
  val incoming = if (i == 2) lists[2].count { it.type == 3 } else 0
  // With three type-3 entries the label is labels[2] + " · 3"; zero adds nothing.
  Chip(labels[i] + (if (i == 2 && incoming > 0) " · $incoming" else ""),
    tab.value == i, { tab.value = i })
}
