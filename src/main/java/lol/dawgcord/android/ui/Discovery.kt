/*
 * Joins a discoverable guild over REST; on success it closes the caller's view and opens the
 * guild, and on failure it shows the error message as a toast.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

internal suspend fun joinDiscoverableGuild(vm: AppViewModel, guildId: String, close: () -> Unit, joining: MutableState<Boolean>) {
  runCatching { vm.rest.joinDiscoverable(guildId) }
    .onSuccess { close(); goToGuild(vm, guildId) }
    .onFailure { vm.setToast(it.message ?: t("Something went wrong")) }
  // This runs after either outcome, so the caller's joining flag is always cleared.
  joining.value = false
}
