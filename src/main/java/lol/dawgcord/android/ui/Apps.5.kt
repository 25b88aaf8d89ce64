/*
 * Renders a slash-command attachment option as either two pick buttons or a card for the picked
 * file, depending on whether values.files holds an entry under the option name. Two
 * activity-result launchers feed it: a photo picker limited to images and videos, and a
 * get-content picker for any type. Each passes a non-null result Uri to take with the same model,
 * values and name. A cancelled pick yields null and changes nothing. The card reads the entry's
 * name, mime, source and bytes.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * The Attachment command option: "Photo or video" (any image/video via the photo picker) and
 * "File" (any file) buttons, or the chosen file as a thumbnail + name/size card with Change and
 * Remove. Removing clears values.files/values/labels for the option.
 */
@Composable
internal fun AttachmentInput(
    model: AppViewModel,
    name: String,
    values: CommandValues
) {
    // Every colour set directly in this composable comes from DC.p, so palette changes restyle it
    // without touching layout code.
    val p = DC.p
    val chosen = values.files[name]

    // Photo picker (images + videos).
    val videoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) take(model, values, name, uri) }
    // Any file.
    val fileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> if (uri != null) take(model, values, name, uri) }
    // One lambda serves both the empty-state button and the Change link, so both open the picker
    // with the same ImageAndVideo filter.
    val pickVisual = {
        videoLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
    }

    // A null lookup means nothing is picked for this option yet. Any entry, even one with an empty
    // bytes array, shows the card instead.
    if (chosen == null) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons take weight(1f) in the Row, so they split the width evenly around the 8
            // dp gap.
            DButton(
                t("Photo or video"),
                pickVisual,
                Modifier.weight(1f),
                ButtonKind.SECONDARY
            )
            DButton(
                t("File"),
                { fileLauncher.launch("*/*") },
                Modifier.weight(1f),
                ButtonKind.SECONDARY
            )
        }
    } else {
        // Chosen file: thumbnail for images and videos, a file glyph otherwise, name + size,
        // a "Change" affordance and an X to drop it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(p.input)
                .border(1.dp, p.border, RoundedCornerShape(12.dp))
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A preview is attempted only when source is non-null and the MIME type starts with
            // image/ or video/. For example, "video/mp4" with a source gets AsyncImage, while
            // "application/pdf" or a null source falls back to the file glyph.
            val thumbSource = chosen.source?.takeIf {
                chosen.mime.startsWith("image/") || chosen.mime.startsWith("video/")
            }
            Box(
                Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(p.modSubtle),
                contentAlignment = Alignment.Center
            ) {
                if (thumbSource != null) {
                    // Crop scaling fills the 56 dp square, and the parent Box's 8 dp rounded clip
                    // trims the overflow.
                    AsyncImage(
                        model = Uri.parse(thumbSource),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(56.dp)
                    )
                } else {
                    Icon(
                        Icons.Filled.InsertDriveFile,
                        contentDescription = null,
                        tint = p.iconMuted
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            // Taking the remaining width keeps the close button in place, so long names ellipsize
            // on one line instead of pushing it out.
            Column(Modifier.weight(1f)) {
                Text(
                    chosen.name,
                    color = p.header,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
                // The size shown is the length of the bytes array held in values, not a figure
                // reported by the picker.
                Text(readableSize(chosen.bytes.size), color = p.muted, fontSize = 12.sp)
                // Change repeats the MIME test used for thumbSource, so it reopens the picker that
                // matches the current file's kind. Its result goes through take like a first pick.
                Text(
                    t("Change"),
                    color = p.brandText,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .clickable {
                            // Re-pick from the photo picker for an image/video, any file otherwise.
                            if (chosen.mime.startsWith("image/") || chosen.mime.startsWith("video/")) pickVisual()
                            else fileLauncher.launch("*/*")
                        }
                )
            }
            Box(
                Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .clickable {
                        // The name is dropped from all three maps together so no value or label
                        // lingers without its file. Once recomposed, the lookup returns null and
                        // the pick buttons show again.
                        values.files.remove(name)
                        values.values.remove(name)
                        values.labels.remove(name)
                    },
                contentAlignment = Alignment.Center
            ) {
                // The icon carries the Remove description because the clickable Box around it sets
                // none of its own.
                Icon(
                    Icons.Filled.Close,
                    contentDescription = t("Remove"),
                    tint = p.iconMuted,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}
