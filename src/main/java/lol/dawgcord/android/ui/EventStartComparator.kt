package lol.dawgcord.android.ui

import lol.dawgcord.android.data.GuildEvent

// Orders events by start time, newest first; events without a start sort as 0
class EventStartComparator : Comparator<GuildEvent> {
    public override fun compare(a: GuildEvent, b: GuildEvent): Int {
        // Arguments swapped for descending order; null starts become 0, after positive starts.
        return compareValues(b.start ?: 0L, a.start ?: 0L)
    }
}
