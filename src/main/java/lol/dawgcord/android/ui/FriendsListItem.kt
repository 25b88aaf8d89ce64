package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import lol.dawgcord.android.data.Relationship

// One FriendRow per relationship in the list.
internal fun LazyListScope.friendRows(
  relationships: List<Relationship>,
  vm: AppViewModel,
  joinVoice: (String, String) -> Unit,
) {
  // Keyed on the user, so a row (and its actions) stays with its person when rows above it leave.
  items(relationships, key = { it.userId }) { r -> FriendRow(vm, r, joinVoice) }
}
