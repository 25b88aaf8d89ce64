/*
 * Shows a full-screen viewer while vm.imageViewer is non-null, and closes it by setting that
 * property to null. Items are either a ByteBuffer, shown as a zoomable image, or a String, played
 * as a video. Vertical drags from ZoomableImage build up an offset that dims the backdrop and
 * hides the top bar, and a long enough drag closes the viewer. The top bar routes local items to
 * saveLocal and remote URLs to share, DownloadManager via download, or an external viewer, with
 * mediaHeaders supplying request headers for remote fetches.
 */
package lol.dawgcord.android.ui

import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.net.URLConnection
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlinx.coroutines.launch
import lol.dawgcord.android.i18n.t

/**
 * Full-screen media viewer. Horizontal pager, pinch-zoom and
 * swipe-down to dismiss with a fading dim.
 */
@Composable
fun ImageViewer(vm: AppViewModel) {
    // With no viewer state nothing is drawn, so the remembered drag and pager state below leave
    // composition whenever the viewer closes.
    val state = vm.imageViewer ?: return
    val context = LocalContext.current
    // Clamps the requested index into range, e.g. index 5 with 3 items gives 2; coerceAtLeast
    // keeps the upper bound at 0 for an empty list, since coerceIn would throw on a range of 0 to
    // -1.
    val start = state.index.coerceIn(0, (state.items.size - 1).coerceAtLeast(0))
    val pagerState = rememberPagerState(initialPage = start) { state.items.size }
    // Flipped by a single tap on an image page; it shows or hides the top bar.
    val chromeVisible = remember { mutableStateOf(true) }

    // swipe-down drag offset + fading dim
    val dragY = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Drag distance in pixels at which the backdrop is fully transparent; the close threshold is a
    // fraction of it.
    val dismissPx = with(LocalDensity.current) { 600.dp.toPx() }

    // System back closes the viewer the same way the close button does.
    BackHandler { vm.imageViewer = null }

    // Fade factor from the drag in either direction: 1 at rest, 0 at 600dp, e.g. a 150dp drag
    // gives 0.75 and a backdrop alpha of 0.96 × 0.75 = 0.72.
    val progress = (1f - abs(dragY.value) / dismissPx).coerceIn(0f, 1f)

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.96f * progress))
    ) {
        // Pages are keyed by their index.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { it },
        ) { page ->
            when (val item = state.items[page]) {
                is ByteBuffer -> {
                    // Each drag delta is added to dragY with snapTo inside a coroutine, because
                    // Animatable updates are suspend calls.
                    ZoomableImage(
                        model = item,
                        onTap = { chromeVisible.value = !chromeVisible.value },
                        onDrag = { dy -> scope.launch { dragY.snapTo(dragY.value + dy) } },
                        onDragEnd = {
                            scope.launch {
                                // Release past 35% of dismissPx (210dp) closes the viewer and
                                // zeroes the offset; a shorter drag animates back to 0 so the dim
                                // fades out again.
                                if (abs(dragY.value) > dismissPx * 0.35f) {
                                    vm.imageViewer = null
                                    dragY.snapTo(0f)
                                } else dragY.animateTo(0f)
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                is String -> VideoPage(item, modifier = Modifier.fillMaxSize())
                else -> {}
            }
        }

        // ── top chrome (close + filename + actions), tap to toggle ──
        AnimatedVisibility(
            visible = chromeVisible.value && progress > 0.9f,
            enter = fadeIn(), exit = fadeOut(),
        ) {
            // The bar hides once progress falls to 0.9 or below, i.e. after about 60dp of drag,
            // and returns when the drag settles back.
            Column(Modifier.fillMaxSize()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.4f))
                        .statusBarsPadding()
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = { vm.imageViewer = null }) {
                        Icon(Icons.Outlined.Close, null, tint = Color.White)
                    }
                    Column(Modifier.weight(1f)) {
                        // names is read by the same index as items; a missing entry just omits the
                        // title.
                        state.names.getOrNull(pagerState.currentPage)?.let {
                            Text(it, color = Color.White, fontWeight = FontWeight.SemiBold,
                                maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 15.sp)
                        }
                        // A 1-based counter such as "2 / 5" appears only when there is more than
                        // one item.
                        if (state.items.size > 1) {
                            Text("${pagerState.currentPage + 1} / ${state.items.size}",
                                color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                        }
                    }
                    val currentItem = state.items.getOrNull(pagerState.currentPage)
                    val currentName = state.names.getOrNull(pagerState.currentPage)
                    // Only a ByteBuffer or a "file:" URI counts as local; every other String,
                    // whatever its scheme, is treated as a remote URL.
                    val isLocalImage = currentItem is ByteBuffer ||
                        (currentItem as? String)?.startsWith("file:") == true
                    val remoteUrl = (currentItem as? String)?.takeIf { !isLocalImage }
                    // Save local items to Downloads
                    if (isLocalImage) {
                        // Bytes or the file behind the URI are written via saveLocal, with the
                        // name falling back to "image.png" for images or the URI's last segment,
                        // then "video.mp4", for files; the toast reports the result.
                        IconButton(onClick = {
                            val saved = when (currentItem) {
                                is ByteBuffer -> run {
                                    // Both reads use rewound duplicates so the shared buffer's
                                    // position is left untouched; the first sizes the array from
                                    // index 0 to the limit, the second fills it.
                                    val bytes = ByteArray(currentItem.duplicate().apply { rewind() }.remaining())
                                    currentItem.duplicate().apply { rewind() }.get(bytes)
                                    saveLocal(context, currentName ?: "image.png", bytes, null)
                                }
                                is String -> saveLocal(context, currentName ?: Uri.parse(currentItem).lastPathSegment ?: "video.mp4", null, File(Uri.parse(currentItem).path ?: ""))
                                else -> false
                            }
                            vm.toast = if (saved) t("Saved to Downloads") else t("Couldn't save it")
                        }) { Icon(Icons.Outlined.Save, null, tint = Color.White) }
                    }
                    // share, download and open for remote items
                    if (remoteUrl != null) {
                        // Shares the URL as plain text, not the file; runCatching drops the
                        // failure when no app can take the intent.
                        IconButton(onClick = {
                            runCatching {
                                context.startActivity(
                                    Intent.createChooser(
                                        Intent(Intent.ACTION_SEND).setType("text/plain")
                                            .putExtra(Intent.EXTRA_TEXT, remoteUrl),
                                        t("Share"),
                                    )
                                )
                            }
                        }) { Icon(Icons.Outlined.Share, null, tint = Color.White) }
                        // Without a stored name the URL's last path segment is used minus any
                        // query, e.g. ".../a/b.png?size=2" gives "b.png"; the toast says "Saving"
                        // because the download is only queued.
                        IconButton(onClick = {
                            val name = state.names.getOrNull(pagerState.currentPage)
                                ?: remoteUrl.substringAfterLast('/').substringBefore('?')
                            download(context, remoteUrl, name)
                            vm.toast = t("Saving to Downloads")
                        }) { Icon(Icons.Outlined.Download, null, tint = Color.White) }
                        // A per-page link, when present, is opened instead of the media URL
                        // itself.
                        val openUrl = state.links.getOrNull(pagerState.currentPage) ?: remoteUrl
                        IconButton(onClick = {
                            runCatching {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, android.net.Uri.parse(openUrl))
                                )
                            }
                        }) { Icon(Icons.Outlined.OpenInNew, null, tint = Color.White) }
                    }
                }
            }
        }
    }
}

/**
 * Image page with pinch-to-zoom + pan (when zoomed) and vertical drag
 * (when at scale 1). Double-tap toggles zoom; a single tap calls [onTap].
 */
@Composable
internal fun ZoomableImage(
    model: Any?,
    onTap: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    modifier: Modifier,
) {
    // scale is the target zoom; animScale follows it so jumps such as a double tap animate.
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    val animScale by animateFloatAsState(scale, label = "zoom")
    // Pinch multiplies scale within 1 to 6; back at exactly 1 the pan is reset so the image
    // re-centres.
    val transformState = rememberTransformableState { zoom, pan, _ ->
        scale = (scale * zoom).coerceIn(1f, 6f)
        offset = if (scale == 1f) Offset.Zero else offset + pan
    }
    // A new model starts unzoomed and centred.
    LaunchedEffect(model) { scale = 1f; offset = Offset.Zero }

    // Pan is allowed only when zoomed and the vertical dismiss drag only at scale 1, so the two
    // gestures never compete.
    Box(
        modifier
            .pointerInput(model) {
                // Double tap resets a zoomed image or jumps to 2.5×.
                detectTapGestures(
                    onDoubleTap = {
                        if (scale > 1f) { scale = 1f; offset = Offset.Zero }
                        else scale = 2.5f
                    },
                    onTap = { onTap() },
                )
            }
            .transformable(transformState, canPan = { scale > 1f })
            .draggable(
                orientation = Orientation.Vertical,
                enabled = scale == 1f,
                state = rememberDraggableState { dy -> onDrag(dy) },
                onDragStopped = { onDragEnd() },
            ),
        contentAlignment = Alignment.Center,
    ) {
        AsyncImage(
            model = model,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Scale is animated while translation is applied directly.
                    scaleX = animScale; scaleY = animScale
                    translationX = offset.x; translationY = offset.y
                },
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Plays a URL or file URI in a VideoView with media controls, starting playback once prepared;
 * playback is stopped when the view is released.
 */
@Composable
internal fun VideoPage(url: String, modifier: Modifier = Modifier, startPosition: Int = 0) {
    Box(modifier.navigationBarsPadding(), contentAlignment = Alignment.Center) {
        // Only URLs starting with "http" get the headers from mediaHeaders.
        AndroidView(
            factory = { ctx ->
                android.widget.VideoView(ctx).apply {
                    // set URI
                    if (url.startsWith("http")) setVideoURI(Uri.parse(url), mediaHeaders(url))
                    else setVideoURI(Uri.parse(url))
                    val mc = android.widget.MediaController(ctx)
                    mc.setAnchorView(this)
                    setMediaController(mc)
                    // Loops only when the URL contains both ".mp4" and "tenor".
                    setOnPreparedListener { mp ->
                        mp.isLooping = url.contains(".mp4") && url.contains("tenor")
                        // startPosition is in milliseconds; 0 starts from the beginning.
                        if (startPosition > 0) seekTo(startPosition)
                        start()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            onRelease = { runCatching { it.stopPlayback() } },
        )
    }
}

// Copies a viewed image (bytes) or local video (file) into Downloads; false when it can't be written.
private fun saveLocal(context: Context, name: String, bytes: ByteArray?, file: File?): Boolean = runCatching {
    // Bytes win over the file; with neither, false is returned at once. This return and the ones
    // below leave saveLocal directly because runCatching is inline.
    val data = bytes ?: file?.readBytes() ?: return false
    // Before API 29 the file is written straight into the public Downloads folder, overwriting any
    // file of the same name.
    if (Build.VERSION.SDK_INT < 29) {
        @Suppress("DEPRECATION")
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).writeBytes(data)
        return true
    }
    // From API 29 a MediaStore Downloads row is inserted and the data written through its URI.
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        // The MIME type is guessed from the name's extension, e.g. "a.png" gives image/png;
        // unknown extensions fall back to application/octet-stream.
        put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream")
    }
    val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return false
    // True only if an output stream was opened; any exception during the save yields false through
    // getOrDefault.
    context.contentResolver.openOutputStream(uri)?.use { it.write(data) } != null
}.getOrDefault(false)

// Hands a remote file to the system download manager, saved under Downloads with a notification.
private fun download(context: Context, url: String, name: String) {
    // The file lands in public Downloads under name, with a notification that stays after
    // completion.
    val request = DownloadManager.Request(Uri.parse(url)).setTitle(name)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
    // Sends the same headers that VideoPage uses for http playback.
    mediaHeaders(url).forEach { (k, v) -> request.addRequestHeader(k, v) }
    // If the service is unavailable nothing is queued, though the caller still shows its toast.
    context.getSystemService(DownloadManager::class.java)?.enqueue(request)
}
