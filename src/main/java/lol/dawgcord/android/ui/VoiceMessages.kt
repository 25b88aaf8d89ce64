/*
 * Shows a voice message as a row with a play/pause button, a tappable waveform and a
 * remaining-time label, and plays it through a MediaPlayer that is built only on the first tap.
 * The loader supplies the URL or path. Player, flags and progress are remembered per key and
 * released on dispose, together with a LoudnessEnhancer tied to the player's audio session. While
 * playing, a polling effect copies the position into progress, which both the bar colouring and
 * the timer read. clockTime formats seconds as minutes:seconds.
 */
package lol.dawgcord.android.ui

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.audiofx.LoudnessEnhancer
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.voice.VoiceRecorder

/**
 * Used to sample the levels, to size each bar and to set the progress threshold of each bar.
 */
private const val BARS = 40

// ── Playback ───────────────────────────────────────────────────────────────────

@Composable
fun VoiceMessagePlayer(key: String, duration: Double?, levelSource: String?, loader: (suspend () -> String?)?) {
    val p = DC.p
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on key so another message starts with no player, no flags and zero progress.
    val player = remember(key) { mutableStateOf<MediaPlayer?>(null) }
    val playing = remember(key) { mutableStateOf(false) }
    val preparing = remember(key) { mutableStateOf(false) }
    val progress = remember(key) { mutableFloatStateOf(0f) }
    val failed = remember(key) { mutableStateOf(false) }
    // Keyed on levelSource, not key, so it is recomputed only when the level data changes.
    val levels = remember(levelSource) { VoiceRecorder.levels(levelSource, BARS) }
    val d = duration ?: 0.0
    // One-slot array so the prepared listener and onDispose share a mutable holder without writing
    // Compose state.
    val enhancers = remember(key) { arrayOfNulls<LoudnessEnhancer>(1) }
    // Runs when key changes or the row leaves composition. It releases the enhancer, then the
    // player, and clears both so a later toggle builds a fresh player.
    DisposableEffect(key) { onDispose {
        runCatching { enhancers[0]?.release() }; enhancers[0] = null
        player.value?.release(); player.value = null
    } }
    // Restarts whenever playing flips and stops looping once it turns false. For example, 3000 of
    // 12000 ms gives 0.25. The duration check avoids dividing by zero.
    LaunchedEffect(playing.value) {
        while (playing.value) {
            val mp = player.value
            if (mp != null) runCatching { if ((mp.duration) > 0) progress.floatValue = mp.currentPosition.toFloat() / mp.duration }
            delay(50)
        }
    }
    // Seeking to 0.5 of 12000 ms goes to 6000 and sets progress at once, so the bars move before
    // the next poll.
    fun seek(fraction: Float) {
        val mp = player.value ?: return
        runCatching { if (mp.duration > 0) { mp.seekTo((mp.duration * fraction).toInt()); progress.floatValue = fraction } }
    }
    // Ignored with no loader or while preparing. The first tap loads and starts playback; later
    // taps pause or resume the same player.
    fun toggle() {
        if (loader == null || preparing.value) return
        val current = player.value
        if (current == null) {
            preparing.value = true; failed.value = false
            scope.launch {
                // A thrown loader and a null result are both shown as failed.
                val url = runCatching { loader() }.getOrNull()
                if (url == null) { preparing.value = false; failed.value = true; return@launch }
                val mp2 = MediaPlayer()
                val ok = runCatching {
                    mp2.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(android.media.AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    // Strings starting with http go through a Uri with headers from mediaHeaders.
                    // Any other string is passed as a path.
                    if (url.startsWith("http")) mp2.setDataSource(context, Uri.parse(url), mediaHeaders(url)) else mp2.setDataSource(url)
                    // Replaces any earlier enhancer with one bound to this session at a gain of
                    // 900 millibels. Enhancer errors are caught, so playback still starts.
                    mp2.setOnPreparedListener { prepared ->
                        runCatching {
                            enhancers[0]?.release()
                            enhancers[0] = LoudnessEnhancer(prepared.audioSessionId).apply { setTargetGain(900); setEnabled(true) }
                        }
                        preparing.value = false; prepared.start(); playing.value = true
                    }
                    // Resets progress and rewinds but keeps the player, so the next tap replays
                    // from the start.
                    mp2.setOnCompletionListener { playing.value = false; progress.floatValue = 0f; runCatching { it.seekTo(0) } }
                    // Returning true marks the error as handled.
                    mp2.setOnErrorListener { _, _, _ -> preparing.value = false; playing.value = false; failed.value = true; true }
                    mp2.prepareAsync()
                }.isSuccess
                // The player is stored only after setup succeeds. Otherwise it is released here.
                if (ok) player.value = mp2 else { mp2.release(); preparing.value = false; failed.value = true }
            }
        } else if (playing.value) { current.pause(); playing.value = false }
        else { current.start(); playing.value = true }
    }
    Row(
        Modifier.padding(top = 4.dp).widthIn(max = 320.dp).fillMaxWidth().clip(CircleShape).background(p.embedBg).padding(6.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            Modifier.size(36.dp).clip(CircleShape).background(if (loader != null) p.brand else p.secondaryButton)
                .clickable(enabled = loader != null, onClick = ::toggle),
            contentAlignment = Alignment.Center,
        ) {
            if (preparing.value) CircularProgressIndicator(Modifier.size(18.dp), Color.White, strokeWidth = 2.dp)
            else Icon(
                if (playing.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (playing.value) t("Pause") else t("Play"),
                Modifier.size(22.dp), tint = Color.White,
            )
        }
        Spacer(Modifier.width(10.dp))
        val header = p.header; val muted = p.muted.copy(alpha = 0.55f)
        // Before a player exists, a tap starts loading. Afterwards it seeks, for example to x 150
        // of 300 px, which is 0.5.
        Canvas(Modifier.weight(1f).height(28.dp).pointerInput(key) {
            detectTapGestures { o -> if (player.value == null) toggle() else seek((o.x / size.width).coerceIn(0f, 1f)) }
        }) {
            // Each bar is gap wide with bw between bars. At width 300 px and bw 4 px: (300 − 156)
            // / 40 = 3.6 px.
            val bw = 2.dp.toPx(); val gap = ((size.width - bw * (BARS - 1)) / BARS).coerceAtLeast(1f)
            levels.forEachIndexed { i, lv ->
                val bh = (size.height * lv.toFloat()).coerceAtLeast(3.dp.toPx())
                // A bar lights up when its centre has been passed. At progress 0.25, bars 0 to 9
                // are lit, since bar 9's centre is 0.2375 and bar 10's is 0.2625.
                drawRoundRect(if ((i + 0.5f) / BARS <= progress.floatValue) header else muted,
                    Offset(i * (gap + bw), (size.height - bh) / 2), Size(gap, bh), CornerRadius(gap / 2, gap / 2))
            }
        }
        Spacer(Modifier.width(10.dp))
        // Shows the full duration until playback has moved. For example, 12 s at 0.25 gives 9 s.
        // After completion, progress is 0 again, so the full duration returns.
        val remaining = if (playing.value || progress.floatValue > 0f) d * (1 - progress.floatValue) else d
        Text(
            if (failed.value) t("Error") else clockTime(remaining),
            Modifier.padding(end = 8.dp),
            color = if (failed.value) p.danger else p.muted, fontSize = 13.sp, fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Truncates to whole seconds and clamps negatives to 0. 125.7 gives 2:05, and minutes are not
 * split into hours, so 3700 gives 61:40.
 */
fun clockTime(seconds: Double): String { val s = seconds.toLong().coerceAtLeast(0); return "%d:%02d".format(s / 60, s % 60) }
