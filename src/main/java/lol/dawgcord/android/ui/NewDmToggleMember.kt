package lol.dawgcord.android.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import lol.dawgcord.android.data.Relationship
import lol.dawgcord.android.i18n.t

// Picks or unpicks a friend; a new pick beyond [room] only shows the group size toast.
internal fun toggleNewDmMember(
  on: Boolean,
  picked: SnapshotStateList<String>,
  r: Relationship,
  room: Int,
  vm: AppViewModel,
) {
  // on means already picked, so it unpicks; adding happens only while fewer than room are picked.
  if (on) picked.remove(r.userId)
  else if (picked.size < room) picked.add(r.userId)
  else vm.setToast(t("A group can have up to %d members.", 10))
}
