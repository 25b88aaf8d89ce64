/*
 * Draws the upload file at a list index by handing the view model, that index and the file to
 * PendingFile.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.UploadFile

private class IndexedPendingFileItem(
    private val items: List<UploadFile>,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val file = items[index]
        PendingFile(vm, index, file)
    }
}
