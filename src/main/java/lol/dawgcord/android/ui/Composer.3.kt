package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.UploadFile

/**
 * When called during composition, this read makes the caller recompose whenever the state changes.
 */
internal fun readPendingFileSheetState(state: MutableState<String>): String {
    return state.value
}

// Replaces the pending upload at index i, ignoring indices past the end of the list.
private fun replacePendingFileAt(i: Int, model: AppViewModel, next: UploadFile) {
    if (i < model.pendingFiles.size) {
        model.pendingFiles.set(i, next)
    }
}
