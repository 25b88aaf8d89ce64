package lol.dawgcord.android.ui

// Cancels the remote auth for this token; failures are ignored.
private suspend fun cancelRemoteAuth(vm: AppViewModel, token: String) {
    // Both the result and any exception are discarded.
    runCatching { vm.rest.remoteAuthCancel(token) }
}
