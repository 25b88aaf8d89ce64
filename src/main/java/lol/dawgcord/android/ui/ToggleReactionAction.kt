/*
 * Action that calls toggleReaction for the held message and reaction, then passes null to
 * setReactionsSheet, in that order.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Reaction

internal class ToggleReactionAction(
    private val vm: AppViewModel,
    private val message: Message,
    private val reaction: Reaction,
) : () -> Unit {
    override fun invoke() { toggleReaction(vm, message, reaction); vm.setReactionsSheet(null) }
}
