/*
 * Creates an invite for a channel and copies its link, reporting the result as a toast.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t

private suspend fun copyInviteLink(vm: AppViewModel, channel: Channel) {
    // A null code ends silently, so nothing is copied and no toast appears, while a thrown error
    // becomes the toast text.
    runCatching { vm.rest.createInvite(channel.id) }.onSuccess { code ->
        if (code != null) {
            vm.copyToClipboard(vm.endpoints.invite(code))
            vm.toast = t("Invite link copied")
        }
    }.onFailure { vm.toast = errorText(it) }
}
