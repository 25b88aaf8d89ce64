/*
 * Shows a full-screen dialog where the user pans, pinches, zooms and rotates a picked image behind
 * a fixed frame, then saves the framed region as a PNG in the cache directory and hands back its
 * file Uri. rememberCroppingImagePicker stores the picked Uri, and while it is set CropDialog is
 * shown. CropDialog decodes the image off the main thread, keeps zoom and pan offsets in shared
 * state, and keeps them in range through clampOffsets. On Apply it passes the same values to
 * writeCrop, which maps the on-screen frame back to bitmap pixels. GIFs and images that fail to
 * decode skip cropping and are returned unchanged.
 */
package lol.dawgcord.android.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.Coil
import coil.request.ImageRequest
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Coil's size(2048) caps the decoded dimensions. allowHardware(false) makes the result a software
 * bitmap, so the later rotation, sub-bitmap cropping and PNG encoding can read its pixels. Returns
 * null only when Coil yields no drawable.
 */
internal suspend fun decode(app: Application, uri: Uri): Bitmap? {
    val request = ImageRequest.Builder(app).data(uri).size(2048).allowHardware(false).build()
    val result = Coil.imageLoader(app).execute(request)
    val drawable = result.drawable ?: return null
    (drawable as? BitmapDrawable)?.bitmap?.let { return it }
    // A drawable that is not a BitmapDrawable is drawn into a new ARGB bitmap at its intrinsic
    // size. The max(…, 1) guards against intrinsic sizes of -1 or 0, which createBitmap would
    // reject.
    val w = max(drawable.intrinsicWidth, 1)
    val h = max(drawable.intrinsicHeight, 1)
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, w, h)
    drawable.draw(android.graphics.Canvas(bmp))
    return bmp
}

// Animated GIFs would be squashed to a single still frame by this crop, so they
// are returned as-is.
private fun isAnimated(app: Application, uri: Uri): Boolean {
    if (app.contentResolver.getType(uri) == "image/gif") return true
    // The MIME type can be missing or generic, so the first three bytes are checked as well. If
    // opening or reading throws, or the stream is null, the result is false.
    val magic = runCatching {
        app.contentResolver.openInputStream(uri)?.use { stream ->
            ByteArray(3).also { stream.read(it) }
        }
    }.getOrNull() ?: return false
    // Every GIF signature matches here, whether or not the file has more than one frame.
    return magic[0] == 'G'.code.toByte() && magic[1] == 'I'.code.toByte() && magic[2] == 'F'.code.toByte()
}

/**
 * Limits the pan so the scaled image always covers the frame. For example, a 800x450 frame over a
 * 1600x1200 bitmap at zoom 1 gives scale max(0.5, 0.375)=0.5 and a 800x600 displayed image, so
 * maxX=0 and maxY=(600-450)/2=75. Horizontal pan is locked and vertical pan stays within ±75px. It
 * does nothing until the frame has been measured.
 */
internal fun clampOffsets(frame: IntSize, offsetX: MutableFloatState, offsetY: MutableFloatState, bmp: Bitmap, zoom: Float) {
    if (frame.width <= 0) return
    val frameW = frame.width.toFloat()
    val frameH = frame.height.toFloat()
    // This is the same cover-fit scale that the Canvas uses when drawing, so the limits match what
    // the user sees.
    val scale = max(frameW / bmp.width, frameH / bmp.height) * zoom
    val maxX = ((bmp.width * scale - frameW) / 2f).coerceAtLeast(0f)
    val maxY = ((bmp.height * scale - frameH) / 2f).coerceAtLeast(0f)
    offsetX.floatValue = offsetX.floatValue.coerceIn(-maxX, maxX)
    offsetY.floatValue = offsetY.floatValue.coerceIn(-maxY, maxY)
}

/**
 * Reverses the on-screen transform to find the source rectangle. It assumes the frame is centred
 * in the view, as the Canvas draws it.
 */
internal fun writeCrop(
    app: Application,
    bmp: Bitmap,
    aspect: Float,
    zoom: Float,
    dx: Float,
    dy: Float,
    frame: IntSize,
): Uri {
    // If the frame was never measured, the full bitmap width and the aspect ratio stand in for it.
    val frameW = frame.width.toFloat().takeIf { it > 0 } ?: bmp.width.toFloat()
    val frameH = frame.height.toFloat().takeIf { it > 0 } ?: frameW / aspect

    val scale = max(frameW / bmp.width, frameH / bmp.height) * zoom
    // Dividing the frame size by the scale gives the frame's extent in bitmap pixels.
    val srcW = (frameW / scale).toInt().coerceIn(1, bmp.width)
    val srcH = (frameH / scale).toInt().coerceIn(1, bmp.height)
    val centerX = bmp.width / 2f
    val centerY = bmp.height / 2f
    // Offsets are in screen pixels, and a positive offset moves the image right or down, so the
    // source window moves the opposite way. For example, with a 1600x1200 bitmap, a 800x450 frame,
    // zoom 1 and dy=40: scale=0.5, srcH=900, and top=600-450-80=70, inside the range 0..300.
    val left = (centerX - srcW / 2f - dx / scale).toInt().coerceIn(0, bmp.width - srcW)
    val top = (centerY - srcH / 2f - dy / scale).toInt().coerceIn(0, bmp.height - srcH)

    var cropped = Bitmap.createBitmap(bmp, left, top, srcW, srcH)

    // Square crops are capped at 1024px wide and others at 1200px wide. The height is scaled in
    // proportion. For example, 1600x900 becomes 1200x675.
    val maxLong = if (aspect == 1f) 1024 else 1200
    if (cropped.width > maxLong) {
        val out = maxLong
        val outH = max(cropped.height * out / cropped.width, 1)
        cropped = Bitmap.createScaledBitmap(cropped, out, outH, true)
    }

    // The timestamp gives each crop a new file name, so earlier Uris are not overwritten. The file
    // stays in the cache directory.
    val file = File(app.cacheDir, "crop-${System.currentTimeMillis()}.png")
    FileOutputStream(file).use { stream -> cropped.compress(Bitmap.CompressFormat.PNG, 100, stream) }
    return Uri.fromFile(file)
}

/**
 * Returns the launcher that starts picking. Picking only stores the Uri, and the dialog is
 * composed while that Uri is non-null. Cancel and Done both clear it, which removes the dialog.
 * onPicked receives only the cropped, or passed-through, Uri.
 */
@Composable
fun rememberCroppingImagePicker(aspect: Float, round: Boolean = false, onPicked: (Uri) -> Unit): () -> Unit {
    val pending = remember { mutableStateOf<Uri?>(null) }
    val pick = rememberImagePicker { uri -> pending.value = uri }

    pending.value?.let { uri ->
        CropDialog(
            uri = uri,
            aspect = aspect,
            round = round,
            onCancel = { pending.value = null },
            onDone = { cropped ->
                pending.value = null
                onPicked(cropped)
            },
        )
    }

    return pick
}

/**
 * All state is keyed on the Uri, so picking a different image starts over with no bitmap, zoom 1
 * and centred offsets.
 */
@Composable
private fun CropDialog(
    uri: Uri,
    aspect: Float,
    round: Boolean,
    onCancel: () -> Unit,
    onDone: (Uri) -> Unit,
) {
    val p = DC.p
    val app = LocalContext.current.applicationContext as Application
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    val src = remember(uri) { mutableStateOf<Bitmap?>(null) }
    val container = remember(uri) { mutableStateOf(IntSize.Zero) }
    val zoom = remember(uri) { mutableFloatStateOf(1f) }
    val offsetX = remember(uri) { mutableFloatStateOf(0f) }
    val offsetY = remember(uri) { mutableFloatStateOf(0f) }
    // Set while a save is running. It blocks rotation and repeated Apply taps.
    val busy = remember(uri) { mutableStateOf(false) }

    // The Uri is passed through unchanged for GIFs and for images that decode to nothing, so the
    // caller still gets a result without cropping.
    LaunchedEffect(uri) {
        // Animated GIFs can't be cropped (only frame 0 would survive); pass them
        // through untouched.
        if (isAnimated(app, uri)) {
            onDone(uri)
            return@LaunchedEffect
        }
        val decoded = withContext(Dispatchers.IO) { decode(app, uri) }
        if (decoded == null) {
            onDone(uri)
        } else {
            src.value = decoded
        }
    }

    val edgePad = with(density) { 24.dp.toPx() }
    // Fits the largest frame of the given aspect ratio inside the container, leaving 24dp on each
    // side. For example, in a 1080x1800 container at density 3, edgePad is 72, frameW is 936, and
    // a square frame is 936x936 because 936 is at most 1656. A wide container switches to
    // height-limited sizing instead.
    val frameSize = remember(container.value, aspect) {
        val outer = container.value
        if (outer.width <= 0 || outer.height <= 0) {
            IntSize.Zero
        } else {
            var frameW = outer.width - edgePad * 2
            var frameH = frameW / aspect
            if (frameH > outer.height - edgePad * 2) {
                frameH = outer.height - edgePad * 2
                frameW = frameH * aspect
            }
            // Stays IntSize.Zero until the container has been measured. The preview and clamp code
            // treat that as not ready.
            IntSize(max(frameW.toInt(), 1), max(frameH.toInt(), 1))
        }
    }

    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Column(Modifier.fillMaxSize().background(Color.Black)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Top +
                            WindowInsetsSides.Horizontal))
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(44.dp).clip(CircleShape).clickable { onCancel() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Close, contentDescription = t("Cancel"), tint = Color.White)
                }
                Text(if (aspect == 1f) t("Crop Image") else t("Crop Banner"), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).padding(start = 8.dp))
                Box(
                    Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .clickable(enabled = src.value != null && !busy.value) {
                            // Rotates the bitmap 90° clockwise. Zoom and offsets are reset because
                            // the old offsets were limited for the old width and height.
                            src.value?.let { bmp ->
                                val matrix = Matrix().apply { postRotate(90f) }
                                val rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
                                src.value = rotated
                                zoom.floatValue = 1f
                                offsetX.floatValue = 0f
                                offsetY.floatValue = 0f
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.RotateRight,
                        contentDescription = t("Rotate"),
                        tint = Color.White,
                    )
                }
                Spacer(Modifier.width(4.dp))
                // Zoom and offsets are read before launching, so gestures made during the save do
                // not change the crop.
                DButton(
                    label = t("Apply"),
                    kind = ButtonKind.PRIMARY,
                    enabled = src.value != null,
                    loading = busy.value,
                    compact = true,
                    onClick = {
                        val bmp = src.value ?: return@DButton
                        if (busy.value) return@DButton
                        busy.value = true
                        val z = zoom.floatValue
                        val offX = offsetX.floatValue
                        val offY = offsetY.floatValue
                        scope.launch {
                            try {
                                // Runs writeCrop on Dispatchers.Default, which includes the PNG
                                // write. Any failure only clears busy, so the dialog stays open
                                // and Apply can be tried again.
                                val saved = withContext(Dispatchers.Default) {
                                    writeCrop(app, bmp, aspect, z, offX, offY, frameSize)
                                }
                                onDone(saved)
                            } catch (_: Throwable) {
                                busy.value = false
                            }
                        }
                    },
                )
            }

            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clipToBounds()
                    .onSizeChanged { container.value = it }
                    .pointerInput(src.value, frameSize) {
                        // Zoom is kept in the same 1–8 range as the slider. Offsets are re-clamped
                        // after every change because zooming out reduces the allowed pan.
                        detectTransformGestures { _, pan, gestureZoom, _ ->
                            zoom.floatValue = (zoom.floatValue * gestureZoom).coerceIn(1f, 8f)
                            offsetX.floatValue += pan.x
                            offsetY.floatValue += pan.y
                            src.value?.let { clampOffsets(frameSize, offsetX, offsetY, it, zoom.floatValue) }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                val bmp = src.value
                // Shows a spinner while the bitmap is still decoding or the frame has not been
                // measured yet.
                if (bmp == null || frameSize.width <= 0) {
                    CircularProgressIndicator(color = p.brand)
                } else {
                    val image = remember(bmp) { bmp.asImageBitmap() }
                    Canvas(Modifier.fillMaxSize()) {
                        val fitScale = max(frameSize.width.toFloat() / bmp.width, frameSize.height.toFloat() / bmp.height)
                        val drawScale = fitScale * zoom.floatValue
                        val drawW = bmp.width * drawScale
                        val drawH = bmp.height * drawScale
                        // The image is centred in the canvas and then shifted by the offsets.
                        // writeCrop reverses exactly this placement.
                        val left = size.width / 2f + offsetX.floatValue - drawW / 2f
                        val top = size.height / 2f + offsetY.floatValue - drawH / 2f
                        drawImage(
                            image = image,
                            dstOffset = IntOffset(left.toInt(), top.toInt()),
                            dstSize = IntSize(max(drawW.toInt(), 1), max(drawH.toInt(), 1)),
                            filterQuality = FilterQuality.Medium,
                        )

                        val frameLeft = (size.width - frameSize.width) / 2f
                        val frameTop = (size.height - frameSize.height) / 2f
                        val frameRect = Rect(frameLeft, frameTop, frameLeft + frameSize.width, frameTop + frameSize.height)
                        val hole = Path().apply {
                            if (round) {
                                addOval(frameRect)
                            } else {
                                addRoundRect(RoundRect(frameRect, CornerRadius(12.dp.toPx())))
                            }
                        }
                        val overlay = Path().apply { addRect(Rect(0f, 0f, size.width, size.height)) }
                        // Subtracting the frame shape from a full-canvas rectangle darkens only
                        // the area outside the frame, as a circle when round is set and as a 12dp
                        // rounded rectangle otherwise. The frame is then outlined.
                        drawPath(Path.combine(PathOperation.Difference, overlay, hole), Color.Black.copy(alpha = 0.62f))
                        drawPath(hole, Color.White.copy(alpha = 0.9f), style = Stroke(width = 1.5.dp.toPx()))
                    }
                }
            }

            Column(
                Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Bottom +
                            WindowInsetsSides.Horizontal))
                    .padding(horizontal = 24.dp, vertical = 8.dp),
            ) {
                // Slider changes go through the same clamp as pinch gestures, so zooming out
                // cannot leave the image short of the frame.
                Slider(
                    value = zoom.floatValue,
                    onValueChange = {
                        zoom.floatValue = it
                        src.value?.let { bmp -> clampOffsets(frameSize, offsetX, offsetY, bmp, it) }
                    },
                    valueRange = 1f..8f,
                    colors = SliderDefaults.colors(thumbColor = p.brand, activeTrackColor = p.brand, inactiveTrackColor = Color.White.copy(alpha = 0.3f)),
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    Text(t("Drag or pinch to frame the picture."), fontSize = 13.sp, color = Color.White.copy(alpha = 0.7f))
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
