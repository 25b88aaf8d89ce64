/*
 * Voice-message recording and camera capture for the message composer. rememberVoiceRecording
 * builds one VoiceRecording holder, wires its permission, result and failure callbacks to the view
 * model, and drives its timer. MicButton and RecordingBar both read that same holder: MicButton
 * writes the drag offset and cancel-armed flag, and the bar renders the timer, level meter and
 * hint from them. rememberCamera returns a click action that checks CAMERA permission, hands a
 * cache-file content Uri to the camera, and attaches the photo on success. AttachTile is a
 * standalone tappable icon-and-label tile.
 */
package lol.dawgcord.android.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.delay
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.voice.VoiceRecorder

/**
 * Voice-message recording in the composer: a mic button that records
 * while held (long-press) and sends on release, with a slide-left gesture
 * to cancel.
 */

@Composable
fun rememberVoiceRecording(vm: AppViewModel): VoiceRecording {
    val context = LocalContext.current
    // The holder and its recorder are created once and reused on every recomposition; the recorder
    // is built on the application context rather than the Activity's.
    val rec = remember { VoiceRecording(VoiceRecorder(context.applicationContext)) }

    // The permission result only produces a toast and never starts recording, so after granting
    // the user must press and hold again.
    val micPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        vm.setToast(
            if (granted) t("Hold to record, release to send.")
            else t("Dawgcord needs microphone access to record voice messages."),
        )
    }
    // These callbacks are reassigned on every recomposition, so they capture the current vm,
    // context and launcher rather than the ones from the first composition.
    rec.hasPermission = {
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
    }
    rec.requestPermission = { micPermission.launch(Manifest.permission.RECORD_AUDIO) }
    // A null file is not sent; the user gets the hold-and-release hint instead of a message.
    rec.onRecorded = { file ->
        if (file != null) vm.sendVoiceMessage(file)
        else vm.setToast(t("Hold to record, release to send."))
    }
    rec.onFailed = {
        vm.setToast(t("Couldn't start recording. Is another app using the microphone?"))
    }

    // Tick the elapsed timer only while actively recording.
    LaunchedEffect(rec.active) {
        // The effect restarts whenever active changes, and the loop exits as soon as it reads
        // false, so nothing ticks once recording stops. At 100 ms per pass, the timer updates
        // about ten times a second.
        while (rec.active) {
            rec.tick()
            delay(100)
        }
    }
    // Leaving composition cancels any recording in progress, so a recording is not left running
    // after this composable goes away.
    DisposableEffect(rec) { onDispose { rec.cancel() } }
    return rec
}

/**
 * The composer's mic button: hold to record (with light haptics), slide
 * left past the threshold to cancel, release to send.
 */
@Composable
fun MicButton(rec: VoiceRecording) {
    val p = DC.p
    val haptic = LocalHapticFeedback.current
    // Density converts the 120 dp cancel threshold below to pixels; at density 3 that is 360 px.
    val density = LocalDensity.current
    // How far left the finger must slide to cancel.
    val cancelThresholdPx = with(density) { 120.dp.toPx() }

    // Grows the button to 1.45x while recording; the low damping ratio lets it overshoot slightly
    // and settle.
    val scale by animateFloatAsState(
        targetValue = if (rec.active) 1.45f else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 500f),
        label = "mic",
    )

    Box(
        modifier = Modifier
            .size(44.dp)
            .pointerInput(rec) {
                // Runs once per gesture and then waits for the next press; returning from the
                // block ends only the current gesture.
                awaitEachGesture {
                    val down = awaitFirstDown()
                    // Consuming the down marks this press as handled, so other pointer handlers
                    // see it as consumed.
                    down.consume()
                    if (!rec.hasPermission()) {
                        // Permission is requested on the first attempt; the
                        // next hold records once it's granted.
                        rec.requestPermission()
                        return@awaitEachGesture
                    }
                    // If start reports failure, no haptic or tracking happens and the rest of this
                    // press is ignored.
                    if (!rec.start()) return@awaitEachGesture
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    // Track the drag until release or cancellation.
                    while (rec.active) {
                        val event = awaitPointerEvent()
                        // Only the pointer that started the gesture is followed. If it is missing
                        // from the event or lifted, tracking ends and the check after the loop
                        // decides between cancel and finish.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        // Rightward motion is clamped to 0, so only a leftward drag counts: a
                        // finger 80 px right of the start reads 0, and one 200 px left reads -200.
                        val dragX = (change.position.x - down.position.x).coerceAtMost(0f)
                        rec.dragX = dragX
                        // With a 360 px threshold, a dragX of -200 leaves it disarmed and -400
                        // arms it; sliding back right past the line disarms it again before
                        // release.
                        val armed = dragX < -cancelThresholdPx
                        // The haptic fires only when the armed state flips, in either direction,
                        // not on every move event.
                        if (armed != rec.cancelArmed) {
                            rec.cancelArmed = armed
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        }
                        change.consume()
                    }
                    // active is checked again because the loop also ends when the recording stops
                    // during the drag; in that case neither cancel nor finish runs.
                    if (rec.active) {
                        if (rec.cancelArmed) rec.cancel() else rec.finish()
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The visible button — during recording it follows the finger and
        // switches to the danger colour once armed to cancel.
        Box(
            modifier = Modifier
                .size(44.dp)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                    // The button trails the finger at 35% of the drag and stops at 35% of the
                    // threshold. With a 360 px threshold, a -200 px drag shifts it -70 px, while
                    // -500 px is held at -126 px.
                    translationX = if (rec.active) (rec.dragX * 0.35f).coerceAtLeast(-cancelThresholdPx * 0.35f) else 0f
                }
                .clip(CircleShape)
                .background(
                    when {
                        // Transparent when idle, so only the icon shows until a recording starts.
                        !rec.active -> Color.Transparent
                        rec.cancelArmed -> p.danger
                        else -> p.brand
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is tinted white on the coloured fill while recording, and uses the normal
            // icon colour when idle.
            Icon(
                // Trash while armed to discard; mic otherwise.
                imageVector = if (rec.cancelArmed) Icons.Filled.Delete else DIcons.mic,
                contentDescription = t("Hold to record a voice message"),
                modifier = Modifier.size(22.dp),
                tint = if (rec.active) Color.White else p.iconStrong,
            )
        }
    }
}

/**
 * The strip the composer shows *instead of* the text field while
 * recording: a pulsing dot, the elapsed timer, and slide-to-cancel hint.
 */
@Composable
fun RecordingBar(rec: VoiceRecording, modifier: Modifier = Modifier) {
    val p = DC.p
    // One infinite transition drives both the pulsing dot and the hint nudge, and both run for as
    // long as the bar stays composed.
    val infinite = rememberInfiniteTransition(label = "rec")
    // Dot alpha fades from 1 to 0.2 over 600 ms and back again, giving a 1.2 s blink cycle.
    val pulse by infinite.animateFloat(
        initialValue = 1f,
        targetValue = 0.2f,
        animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse),
        label = "dot",
    )
    // Gentle nudge on the hint while not armed, as a slide cue.
    val nudge by infinite.animateFloat(
        initialValue = 0f,
        targetValue = -6f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "hint",
    )
    Row(
        modifier
            .height(42.dp)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            Modifier
                .size(10.dp)
                .alpha(pulse)
                .clip(CircleShape)
                .background(p.danger),
        )
        Spacer(Modifier.width(8.dp))
        // Elapsed milliseconds are passed as fractional seconds; for example, 12345 ms becomes
        // 12.345.
        Text(
            clockTime(rec.elapsedMs / 1000.0),
            color = p.header,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.width(10.dp))
        // Level meter: one bar per recent sample of the rolling level window.
        val levels = rec.levels
        val barColor = p.muted
        // 14 bars share 56 dp with 13 gaps of 2 dp, so each bar is (56 − 26) / 14 ≈ 2.14 dp wide.
        Canvas(Modifier.width(56.dp).height(22.dp)) {
            val visible = 14
            val gap = 2.dp.toPx()
            val barWidth = (size.width - gap * (visible - 1)) / visible
            for (i in 0 until visible) {
                // Newest sample at the right.
                val level = levels.getOrNull(levels.size - visible + i) ?: 0f
                // A bar is never shorter than one gap, so silent or missing samples still show as
                // small marks, each centred vertically.
                val barHeight = (size.height * level).coerceAtLeast(gap)
                val top = (size.height - barHeight) / 2
                drawRoundRect(
                    color = barColor,
                    topLeft = Offset(i * (barWidth + gap), top),
                    size = Size(barWidth, barHeight),
                    cornerRadius = CornerRadius(barWidth / 2),
                )
            }
        }
        // The weighted spacer pushes the cancel hint to the right edge of the strip.
        Spacer(Modifier.weight(1f))
        // While armed, the hint becomes a static danger-coloured prompt, and the nudging arrow and
        // text are not shown.
        if (rec.cancelArmed) {
            Text(
                t("Release to cancel"),
                color = p.danger,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        } else {
            // The nudge shifts the arrow and text up to 6 dp left and back, over a 1.4 s cycle.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.graphicsLayer { translationX = nudge.dp.toPx() },
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = null,
                    tint = p.muted,
                    modifier = Modifier.size(18.dp),
                )
                Text(t("Slide to cancel"), color = p.muted, fontSize = 14.sp)
            }
        }
    }
}

/**
 * Remember a launcher that captures a photo from the device camera (via
 * the FileProvider-backed content Uri the camera writes into) and queues
 * it into the composer attachments. Asks for CAMERA permission on demand.
 */
@Composable
fun rememberCamera(vm: AppViewModel): () -> Unit {
    val context = LocalContext.current
    // Where the current capture is pending (set before launching the
    // camera, consumed when it returns). `rememberSaveable` so it survives
    // a process death while the camera app is in front.
    var pendingUri by rememberSaveable { mutableStateOf<String?>(null) }

    // The result callback reads the Uri back from saved state and clears it before attaching. A
    // capture that reports failure (ok is false) attaches nothing.
    val takePhoto = androidx.activity.compose.rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { ok ->
        val uri = pendingUri?.let { Uri.parse(it) }
        pendingUri = null
        if (ok && uri != null) {
            vm.attach(uri)
        }
    }

    val launchCamera: () -> Unit = {
        try {
            // Each capture gets its own timestamp-named file under cache/captures; mkdirs does
            // nothing when the folder already exists.
            val dir = File(context.cacheDir, "captures").apply { mkdirs() }
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
            // The authority packageName + ".files" must match a FileProvider declared for this
            // app, with a path covering this cache folder; otherwise getUriForFile throws and the
            // catch shows the toast.
            val uri = FileProvider.getUriForFile(
                context, "${context.packageName}.files", file,
            )
            // The Uri is stored before launching, since the TakePicture result only reports
            // success and not where the image went.
            pendingUri = uri.toString()
            takePhoto.launch(uri)
        } catch (_: Throwable) {
            vm.setToast(t("Couldn't open the camera"))
        }
    }

    // Unlike the mic flow, a grant here launches the camera straight away, so the user doesn't
    // have to tap again.
    val permission = androidx.activity.compose.rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) launchCamera()
        else vm.setToast(t("Dawgcord needs camera access to take photos."))
    }

    // Callers invoke this returned action. It checks permission on each call, so a permission
    // revoked in settings is requested again.
    return {
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) launchCamera() else permission.launch(Manifest.permission.CAMERA)
    }
}

/**
 * The tile shows the icon on a circle filled with its colour at 18% alpha, with the label below in
 * the normal text colour. Clipping comes before background and clickable, so both the fill and the
 * click ripple take the 16 dp rounded shape. Padding comes after clickable, so the padded area is
 * tappable too.
 */
@Composable
internal fun AttachTile(
    icon: ImageVector,
    label: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val p = DC.p
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(p.card)
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = color, modifier = Modifier.size(24.dp))
        }
        Text(
            label,
            color = p.text,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}
