/*
 * Wraps a channel pick as a no-argument action that passes the channel's id to onPick.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

private class PickChannelAction(private val onPick: (String) -> Unit, private val channel: Channel) : () -> Unit {
    override operator fun invoke() = onPick(channel.id)
}
