/*
 * Renders a fixed 84 dp tile for one entry of the view model's pendingFiles list, addressed by its
 * index i. A tap sets a local flag that shows PendingFileSheet, a long press writes a changed
 * UploadFile back into the list at i, and the corner button removes index i. Every action reaches
 * the data through model.pendingFiles by position, so i must still refer to file when a gesture
 * fires; changes to that list then drive recomposition of the tiles.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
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

// Draws one pending file tile, with its preview or file icon,
// its spoiler overlay and its remove button.
@Composable
internal fun PendingFile(model: AppViewModel, i: Int, file: UploadFile) {
    val p = DC.p
    // The open state is remembered per index, so it resets when this tile is composed for a
    // different i; the sheet's dismiss callback clears it.
    var expanded by remember(i) { mutableStateOf(false) }
    if (expanded) {
        PendingFileSheet(model, i) { expanded = false }
    }
    // A tap opens the sheet; a long press toggles the spoiler flag.
    val toggleSpoiler = remember(model, i, file) { {
        model.pendingFiles[i] = file.with(!file.spoiler)
    } }
    Box(modifier = Modifier.size(84.dp), contentAlignment = Alignment.TopStart) {
        Box(modifier = Modifier.fillMaxSize()
            .clip(RoundedCornerShape(10.dp)).background(p.card)
            .combinedClickable(onClick = { expanded = true }, onLongClick = toggleSpoiler),
            contentAlignment = Alignment.Center) {
            // Only MIME types starting with "image/" get a preview; any other type falls through
            // to the generic icon and the name.
            if (file.mime.startsWith("image/")) {
                // Coil decodes the in-memory bytes wrapped as a ByteBuffer, and Crop fills the
                // square tile by trimming the longer side.
                AsyncImage(
                    model = ByteBuffer.wrap(file.bytes),
                    contentDescription = file.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Column(modifier = Modifier.padding(6.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.InsertDriveFile, contentDescription = null,
                        modifier = Modifier.size(28.dp), tint = p.iconBrand)
                    Text(text = file.name, color = p.text, fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis, maxLines = 2)
                }
            }
            // The overlay is drawn after the content inside the same clipped box, so it darkens
            // the preview at 55% black and keeps the rounded corners.
            if (file.spoiler) {
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.55f)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = t("SPOILER"), color = Color.White,
                        fontSize = 10.sp, fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        // Remove button top-right.
        val removeAt: () -> Unit = remember(model, i) { { model.pendingFiles.removeAt(i) } }
        // This box is a sibling drawn after the clickable tile, so it sits on top and its corner
        // takes taps before the tile does.
        Box(modifier = Modifier.align(Alignment.TopEnd).padding(3.dp)
            .size(22.dp)
            .clip(CircleShape).background(p.dangerButton)
            .clickable(onClick = removeAt),
            contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.Close, contentDescription = t("Remove"),
                modifier = Modifier.size(14.dp), tint = Color.White)
        }
    }
}
