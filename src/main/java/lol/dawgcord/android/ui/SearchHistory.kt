package lol.dawgcord.android.ui

/**
 * DM-search history, newest first without repeats, capped at 12 entries,
 * persisted in the session store.
 */
object SearchHistory {
    private const val KEY = "dmSearchHistory"

    fun all(vm: AppViewModel): List<String> = vm.store.stringList(KEY)

    fun add(vm: AppViewModel, id: String) {
        // Re-adding an existing id moves it to the front; take(12) drops the oldest once a
        // thirteenth arrives.
        vm.store.putStringList(KEY, (listOf(id) + all(vm).filter { it != id }).take(12))
    }

    fun remove(vm: AppViewModel, id: String) {
        vm.store.putStringList(KEY, all(vm).filter { it != id })
    }

    fun clear(vm: AppViewModel) {
        vm.store.putStringList(KEY, emptyList())
    }
}
