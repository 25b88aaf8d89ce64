/*
 * Sends a review request for the target with the chosen reason index and optional text, then
 * reports the outcome by toast and clears the appealing state.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.i18n.t
import kotlin.coroutines.cancellation.CancellationException

/**
 * Errors are caught and reported by toast, never thrown to the caller; cancellation is passed on.
 */
internal suspend fun submitStandingAppeal(
    vm: AppViewModel,
    target: String,
    signal: androidx.compose.runtime.MutableState<Int>,
    text: androidx.compose.runtime.MutableState<String>,
    tick: androidx.compose.runtime.MutableState<Int>,
    appealing: androidx.compose.runtime.MutableState<String?>,
) {
    runCatching {
        // Text that is empty or only whitespace is sent as null instead of as a string.
        vm.rest.requestReview(
            target,
            signal.value,
            text.value.ifBlank { null },
        )
    }.onSuccess {
        vm.toast = t("We received your request")
        // The tick counter goes up only on success, so anything reading it changes only after an
        // accepted request.
        tick.value = tick.value + 1
    }.onFailure {
        // runCatching also catches CancellationException, so it is rethrown here before any error
        // toast is shown.
        if (it is CancellationException) throw it
        vm.toast = t("Couldn't send: %s", errorText(it))
    }
    // Reached after success or an ordinary failure, but skipped when a cancellation is rethrown.
    appealing.value = null
}
