/*
 * Renders a reported message's snapshot as an author-and-time line, its text, and each attachment.
 * Fields are read from the snapshot JSON with fallbacks, so missing values show placeholders. The
 * author line is the exception and appears only when an author object exists. Tapping an image
 * preview hands a one-image ImageViewerState to the view model.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

class AdminReportBody(
    private val snap: JsonObject,
    private val palette: Palette,
    private val model: AppViewModel,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val author = obj(snap, "author")
            if (author != null) {
                // Falls back from global_name to username and then to an empty string. An author
                // with neither name still shows the separator and date.
                val name = str(author, "global_name") ?: str(author, "username") ?: ""
                // The separator and date are added only when sent_at parses. For example, author
                // "Rex" with an unparseable time gives just "Rex".
                val date = parseTime(str(snap, "sent_at"))?.let { " · " + formatDateTime(it) } ?: ""
                Text(name + date, color = palette.muted, fontSize = 12.sp)
            }
            Text(
                str(snap, "content")?.ifBlank { null } ?: t("(no text)"),
                color = palette.text, fontSize = 15.sp,
            )
            // A missing attachments array skips the loop entirely, so nothing is drawn below the
            // text.
            arr(snap, "attachments")?.let { objects(it) }?.forEach { a ->
                val url = str(a, "url")
                val type = str(a, "content_type")
                // Images are previewed inline; anything else (or without a url) falls back to a file card
                if (url != null && type != null && type.startsWith("image/")) {
                    AsyncImage(
                        model = url, contentDescription = str(a, "filename"),
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 280.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .clickable(onClick = remember(model, url, a) {
                                {
                                    // The viewer gets a single-item url list opened at index 0,
                                    // captioned with the filename or an empty string.
                                    model.setImageViewer(
                                        ImageViewerState(
                                            listOf(url),
                                            0,
                                            listOf(str(a, "filename") ?: ""),
                                        )
                                    )
                                }
                            }),
                    )
                } else {
                    // The name falls back to file when filename is missing, and the url is passed
                    // through even when it is null.
                    FileCard(str(a, "filename") ?: "file", 0, url)
                }
            }
        }
    }
}
