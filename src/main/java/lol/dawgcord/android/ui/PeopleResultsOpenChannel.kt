/*
 * Binds a channel and view model into a no-argument callback that opens that channel.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

private class PeopleResultsOpenChannel(
    private val vm: AppViewModel,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        vm.openChannel(channel)
    }
}
