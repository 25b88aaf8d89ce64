package lol.dawgcord.android.ui

/**
 * The same id is both recorded in search history and opened.
 */
private class OpenDmAction(private val vm: AppViewModel, private val id: String) : () -> Unit {
    override operator fun invoke() {
        // Record the pick in search history, then open the DM.
        SearchHistory.add(vm, id)
        openDm(vm, id)
    }
}
