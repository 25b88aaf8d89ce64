/*
 * Click handler that passes null to setReactionsSheet, then opens the held user's profile with the
 * message's guild id.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.User

internal class OpenProfileAction(
    private val vm: AppViewModel,
    private val user: User,
    private val message: Message,
) : () -> Unit {
    override fun invoke() {
        vm.setReactionsSheet(null); vm.openProfile(user.id, message.guildId)
    }
}
