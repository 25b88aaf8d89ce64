/*
 * Deletes the event, then toasts and pops navigation on success, or toasts the error on failure.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.i18n.t

internal suspend fun deleteEvent(vm: AppViewModel, guildId: String, eventId: String) {
    runCatching { vm.rest.deleteGuildEvent(guildId, eventId) }
        .onSuccess { vm.setToast(t("Event deleted")); vm.nav.pop() }
        .onFailure { vm.setToast(errorText(it)) }
}
