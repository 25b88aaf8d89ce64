/*
 * Builds the composer's attachment sheet and fills it with a grid of the device's newest photos
 * and videos. AttachSheet starts with an empty recent list and asks recentGallery for items on the
 * IO dispatcher once the sheet enters composition. The Recent grid appears only after a non-empty
 * list arrives. recentGallery checks media-read permission, queries MediaStore for images and
 * videos newest first, and turns each row into a GalleryItem with a content URI for its media
 * type.
 */
package lol.dawgcord.android.ui

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * The composer's "+" sheet: camera, photos, files, poll, apps and (where allowed) a new thread,
 * then the device's latest photos and videos when the app may read them; a tap attaches one.
 */
@Composable
fun AttachSheet(
    vm: AppViewModel,
    channel: Channel,
    takePhoto: () -> Unit,
    pickMedia: () -> Unit,
    pickFile: () -> Unit,
    onPoll: () -> Unit,
    onDismiss: () -> Unit,
    onApps: () -> Unit,
    onThread: (() -> Unit)?,
) {
    val p = DC.p
    val ctx = LocalContext.current
    // Has no keys, so the query runs once each time the sheet enters composition; any exception
    // falls back to an empty list, which hides the Recent section.
    val recent by produceState(emptyList<GalleryItem>()) { value = withContext(Dispatchers.IO) { runCatching { recentGallery(ctx) }.getOrDefault(emptyList()) } }
    DSheet(onDismiss = onDismiss) {
        // Wraps an action so the sheet is dismissed before it runs; Poll and Apps below pass their
        // callbacks unwrapped, so closing the sheet there is left to those callbacks.
        val then = { action: () -> Unit -> { onDismiss(); action() } }
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AttachTile(Icons.Filled.PhotoCamera, t("Camera"), p.brand, then(takePhoto), Modifier.weight(1f))
            AttachTile(Icons.Filled.Image, t("Photos"), p.positive, then(pickMedia), Modifier.weight(1f))
            AttachTile(Icons.AutoMirrored.Filled.InsertDriveFile, t("Files"), p.warning, then(pickFile), Modifier.weight(1f))
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This row holds one to three tiles, each weighted 1f, so they split the width
            // equally: with Poll hidden and no thread callback, Apps alone spans the row.
            if (vm.canPoll(channel)) AttachTile(Icons.Filled.BarChart, t("Poll"), p.info, onPoll, Modifier.weight(1f))
            AttachTile(Icons.Filled.Apps, t("Apps"), p.brandText, onApps, Modifier.weight(1f))
            onThread?.let { AttachTile(Icons.Filled.Forum, t("Thread"), p.header, then(it), Modifier.weight(1f)) }
        }
        if (recent.isNotEmpty()) {
            SectionLabel(t("Recent"), Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
            LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxWidth().heightIn(max = 360.dp).padding(horizontal = 8.dp)) {
                // Keys cells by content URI so a cell keeps its state when the list is replaced;
                // the URIs stay distinct because each one is built from its row's id.
                items(recent.size, { recent[it].uri.toString() }, itemContent = { idx -> AttachSheetItemContent(recent, vm)(this, idx) })
            }
        }
    }
}

/** The newest photos and videos of the device, when the app holds the permission to read them. */
private fun recentGallery(ctx: Context): List<GalleryItem> {
    // From API 33 on, reading media uses separate image and video permissions; earlier versions
    // use the single storage permission.
    val perms = if (Build.VERSION.SDK_INT >= 33) listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    else listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    // Holding any one of the listed permissions is enough to run the query.
    if (perms.none { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }) return emptyList()
    // The Files collection of the external volume lets one query return images and videos sorted
    // together.
    val files = MediaStore.Files.getContentUri("external")
    // The loop below reads these columns by position: 0 id, 1 media type, 2 MIME type, 3 duration.
    val cols = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION)
    val where = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}, ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO})"
    // A null cursor becomes an empty list through orEmpty, and use closes the cursor even if
    // reading throws.
    return ctx.contentResolver.query(files, cols, where, null, "${MediaStore.Files.FileColumns.DATE_ADDED} DESC")?.use { c ->
        buildList {
            // Stops at 60 items even when more rows exist.
            while (c.moveToNext() && size < 60) {
                val video = c.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                // Appends the id to the image or video collection URI rather than the Files one it
                // came from, so each result points into its type's own collection.
                val base = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                // Duration is read only for videos; images get 0.
                add(GalleryItem(ContentUris.withAppendedId(base, c.getLong(0)), video, if (video) c.getLong(3) else 0L, c.getString(2)))
            }
        }
    }.orEmpty()
}
