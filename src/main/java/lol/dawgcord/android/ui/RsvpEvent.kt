/*
 * Sends an RSVP change; on failure it shows the error as a toast and bumps tick so anything keyed
 * on it runs again.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

internal suspend fun rsvpEvent(vm: AppViewModel, guildId: String, eventId: String, want: Boolean, tick: MutableState<Int>) {
    runCatching { vm.rest.rsvpGuildEvent(guildId, eventId, want) }
        .onFailure { vm.toast = errorText(it); tick.value = tick.value + 1 }
}
