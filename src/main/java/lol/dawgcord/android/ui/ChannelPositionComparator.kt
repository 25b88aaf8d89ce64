/*
 * Orders channels by ascending position. Equal positions compare as zero.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

internal class ChannelPositionComparator : Comparator<Channel> {
    override fun compare(a: Channel, b: Channel) = a.position.compareTo(b.position)
}
