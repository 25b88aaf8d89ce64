package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

/** Orders messages newest first; used when sorting message search results. */
internal class MessagesByTimeDescending : Comparator<Message> {
    /**
     * The arguments are swapped so later times sort first. Equal times compare as 0, so a stable
     * sort keeps their order.
     */
    override fun compare(a: Message, b: Message): Int = b.time.compareTo(a.time)
}
