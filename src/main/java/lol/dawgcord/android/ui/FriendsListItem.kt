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
  // No key is passed, so rows are tracked by position; an empty list emits nothing.
  items(relationships) { r -> FriendRow(vm, r, joinVoice) }
}
