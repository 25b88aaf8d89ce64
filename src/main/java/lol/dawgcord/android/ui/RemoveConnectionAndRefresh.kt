package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

/** Removes the connection, then bumps [tick] whether or not the removal succeeded. */
internal suspend fun removeConnectionAndRefresh(vm: AppViewModel, type: String, externalId: String, tick: MutableState<Int>) {
    // Any error is discarded here, so a failed removal shows no message.
    runCatching { vm.rest.removeConnection(type, externalId) }
    tick.value += 1
}
