package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

// Asks the server for `count` fresh invites and puts them in front of
// the existing ones.
internal suspend fun fetchInstanceInvites(
    vm: AppViewModel,
    count: Int,
    links: MutableState<List<String>>,
    problem: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching { vm.rest.instanceInvites(count) }.onSuccess {
        // New invites go first, e.g. [c] + [a, b] gives [c, a, b].
        links.value = it + links.value
        // An empty reply leaves the list unchanged.
        if (it.isEmpty()) {
            problem.value = t("The server didn't give out any invites.")
        }
    }.onFailure { problem.value = errorText(it) }
    // Reached on both success and failure.
    busy.value = false
}
