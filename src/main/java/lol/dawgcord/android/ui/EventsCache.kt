package lol.dawgcord.android.ui

import androidx.compose.runtime.mutableStateMapOf
import lol.dawgcord.android.data.GuildEvent

/** Per-guild upcoming events, kept in a snapshot state map. */
object EventsCache {
    /**
     * Snapshot state, so composables reading a guild's entry recompose when it is replaced.
     */
    val byGuild = mutableStateMapOf<String, List<GuildEvent>>()

    /** Refresh one guild's events, leaving the cache untouched on failure. Drops cancelled and finished
     * events; active ones first, then by start. */
    suspend fun load(vm: AppViewModel, guildId: String) {
        // On any failure, the previous list for this guild stays.
        val list = runCatching { vm.rest.guildEvents(guildId) }.getOrNull() ?: return
        // Sorted with active events first, then by start time; events with no start go last.
        byGuild[guildId] = list.filter { !it.cancelled && !it.finished }
            .sortedWith(compareBy({ if (it.active) 0 else 1 }, { it.start ?: Long.MAX_VALUE }))
    }
}
