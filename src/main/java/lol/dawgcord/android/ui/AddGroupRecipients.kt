package lol.dawgcord.android.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import lol.dawgcord.android.data.Channel

// Adds each picked user to the existing group, toasting any failure,
// then leaves the screen.
suspend fun addGroupRecipients(
  picked: SnapshotStateList<String>,
  vm: AppViewModel,
  group: Channel,
) {
  for (uid in picked) {
    // A failed add only toasts and the loop goes on; the screen pops regardless.
    try { vm.rest.addGroupRecipient(group.id, uid) }
    catch (e: Throwable) { vm.setToast(errorText(e)) }
  }
  vm.nav.pop()
}
