package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.i18n.t

/**
 * Creates the thread from the sheet's inputs (from [parent] when given), closes
 * the sheet and opens the new thread on success or shows a toast on failure,
 * then clears [busy].
 */
internal suspend fun submitThread(
    parent: Message?,
    model: AppViewModel,
    channelId: String,
    name: MutableState<String>,
    privateDelegate: MutableState<Boolean>,
    firstDelegate: MutableState<String>,
    close: () -> Unit,
    busy: MutableState<Boolean>,
) {
    // runCatching turns any request error into a failure result, so execution always reaches the
    // busy reset below.
    val created = runCatching {
        // A thread made from a message sends only the trimmed name; the private flag and first
        // message go unused.
        if (parent != null) {
            model.rest.createThreadFromMessage(channelId, parent.id, name.value.trim())
        } else {
            model.rest.createThread(channelId, name.value.trim(), privateDelegate.value, firstDelegate.value.trim())
        }
    }
    created.onSuccess { ch ->
        close()
        if (ch != null) {
            // Reflect the new thread in the sidebar immediately, then open it.
            ch.guildId?.let { gid ->
                model.updateGuild(gid) { g -> g.copy(channels = g.channels.filterNot { it.id == ch.id } + ch) }
            }
            openChannel(model, ch)
        }
    }
    created.onFailure { e -> model.toast = t("Couldn't create the thread: %s", errorText(e)) }
    busy.value = false
}
