/*
 * Shows a bottom sheet for one queued upload, found by its position in model.pendingFiles, with
 * its name, a preview or a generic file row, the description controls and a remove button. Changes
 * go back through onComplete, which replaces the entry at the same index. Removing the file
 * deletes that entry and closes the sheet. The index is checked against the list size before every
 * write, because the list can shrink while the sheet is open.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.nio.ByteBuffer
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Pending-file properties sheet. Order:
 *   [cover or file row] [AI desc] [Settings] [Remove file (danger)]
 */
@Composable
internal fun PendingFileSheet(model: AppViewModel, index: Int, onDismiss: () -> Unit) {
    val p = DC.p
    // If the entry is gone (index out of bounds), close the sheet.
    val f = model.pendingFiles.getOrNull(index)
    // With no entry, the sheet asks to close and composes nothing, so nothing below ever reads a
    // missing file.
    if (f == null) {
        onDismiss()
        return
    }
    // Local state for the description.
    val aiDesc = remember(index) { mutableStateOf(f.description ?: "") }
    // This is remembered per index and model, so the same callback survives recompositions. An
    // update whose index is now past the end of the list is dropped instead of throwing.
    val onComplete = remember(index, model) {
        { UPDATED: UploadFile ->
            if (index < model.pendingFiles.size) model.pendingFiles[index] = UPDATED
            // The explicit Unit gives the lambda the (UploadFile) -> Unit type instead of the type
            // of the if expression.
            Unit
        }
    }
    DSheet(onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(
                f.name,
                color = p.header, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(vertical = 8.dp),
            )
            // Image preview keeps the source ratio via fitMedia(w,h) inside a max-320dp box.
            if (f.mime.startsWith("image/")) {
                val BOX_MAX = 320f
                // The returned width and height are used directly as dp, so the preview size does
                // not follow the screen width.
                val (cw, ch) = fitMedia(f.width, f.height, BOX_MAX, BOX_MAX)
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // Coil loads the image from the in-memory bytes, so no path or URL is needed.
                    // ContentScale.Fit keeps the whole image visible inside the sized box.
                    AsyncImage(
                        model = ByteBuffer.wrap(f.bytes),
                        contentDescription = f.name,
                        modifier = Modifier
                            .size(cw.dp, ch.dp)
                            .clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.Fit,
                    )
                }
            } else {
                // Files that are not images show an icon and the length of their byte array,
                // formatted by readableSize.
                Row(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(p.card)
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.InsertDriveFile, contentDescription = null,
                        modifier = Modifier.size(28.dp), tint = p.iconBrand)
                    Spacer(Modifier.width(10.dp))
                    Text(readableSize(f.bytes.size), color = p.muted, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(14.dp))
            Group {
                // Description and spoiler switch.
                with(PendingFileSheetContent(f, onComplete, aiDesc)) { Content() }
            }
            Spacer(Modifier.height(12.dp))
            // Danger row: remove the file from the queue and close the sheet.
            val removeText = t("Remove file")
            // onDismiss runs even when nothing was removed, so tapping this row always closes the
            // sheet.
            val onRemove = {
                // Bounds check first so a vanished index is a silent no-op.
                if (index < model.pendingFiles.size) {
                    model.pendingFiles.removeAt(index)
                }
                onDismiss()
                Unit
            }
            // The DANGER kind and the full width set this row apart from the settings above it.
            DButton(removeText, onRemove,
                modifier = Modifier.fillMaxWidth(),
                kind = ButtonKind.DANGER,
                icon = Icons.Filled.Delete)
            Spacer(Modifier.height(16.dp))
        }
    }
}
