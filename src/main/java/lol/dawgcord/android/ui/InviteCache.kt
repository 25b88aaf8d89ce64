/*
 * Caches invite lookups by code in snapshot state, so composables reading known update when a
 * lookup finishes.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.mutableStateMapOf
import lol.dawgcord.android.data.Invite

object InviteCache {
    val known: SnapshotStateMap<String, Invite?> = mutableStateMapOf()
    suspend fun get(vm: AppViewModel, code: String): Invite? {
        // containsKey also catches cached nulls, so a failed lookup is never requested again.
        if (known.containsKey(code)) return known[code]
        val invite = vm.rest.invite(code)
        known[code] = invite
        return invite
    }
}
