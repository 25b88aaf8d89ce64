package lol.dawgcord.android.ui

/** Best-effort server-side cancel of a pending QR login — errors are irrelevant. */
internal suspend fun cancelRemoteAuth(model: AppViewModel, token: String) {
    // Failures are swallowed; callers cannot tell whether the cancel reached the server.
    runCatching { model.rest.remoteAuthCancel(token) }
}
