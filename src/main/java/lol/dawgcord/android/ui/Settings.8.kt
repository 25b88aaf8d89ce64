package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.voice.VoiceManager
import org.webrtc.audio.JavaAudioDeviceModule

// ---------------------------------- voice ----------------------------------

@Composable
internal fun VoiceSettingsPage(model: AppViewModel) {
    val p = DC.p
    val app = DawgcordApp.instance
    val voice = app.voice
    var auto by remember { mutableStateOf(voice.voiceThreshold == null) }
    // Null means automatic. The -50 fallback lies inside the slider's -90..-10 range, so the
    // slider has a valid start when automatic is turned off.
    var threshold by remember { mutableFloatStateOf(voice.voiceThreshold ?: -50f) }
    // One flag drives every available processing row, so switching any of them switches them all.
    // It is read from the store, not from voice.
    var noise by remember { mutableStateOf(model.store.bool("noiseSuppression", true)) }

    // remember has no keys, so these copies are taken once. Changes made to voice elsewhere won't
    // show while this page stays composed.
    var output by remember { mutableFloatStateOf(voice.outputVolume) }
    var input by remember { mutableFloatStateOf(voice.inputVolume) }
    var soundboard by remember { mutableFloatStateOf(voice.soundboardVolume) }

    var speakerDefault by remember { mutableStateOf(voice.speakerByDefault) }
    var ringing by remember { mutableStateOf(voice.ringtoneOn) }
    var echo by remember { mutableStateOf(voice.echoCancellation) }
    var gain by remember { mutableStateOf(voice.autoGain) }

    Page(t("Voice & Video"), onBack = { model.nav.pop() }) {
        Group(subtitle = t("Volume")) {
            // Each handler updates both the local copy for the UI and voice for the audio.
            // Dropping either one leaves the slider and the sound out of step.
            SliderRow(t("Voice Output"), output, 0f..1f) {
                output = it; voice.changeOutputVolume(it)
            }
            SliderRow(t("Voice Input"), input, 0f..1f) {
                input = it; voice.changeInputVolume(it)
            }
            SliderRow(t("Soundboard"), soundboard, 0f..1f) {
                soundboard = it; voice.soundboardVolume = it
            }
        }

        Group(subtitle = t("Input Sensitivity")) {
            ToggleRow(title = t("Automatic"), checked = auto) {
                // Leaving automatic applies the slider's last value at once, so the mic gets a
                // manual threshold before the slider is ever touched.
                auto = it; voice.voiceThreshold = if (it) null else threshold
            }
            if (!auto) {
                SliderRow(t("Sensitivity"), threshold, -90f..-10f) {
                    threshold = it; voice.voiceThreshold = it
                }
            }
            Text(
                t("This is the level your mic must reach before it transmits."),
                modifier = Modifier.padding(12.dp),
                color = p.muted,
                fontSize = 12.sp
            )
        }

        Group(
            subtitle = t("Voice Processing"),
            note = t("Your phone does the processing, so what it can do depends on the phone.")
        ) {
            // Processing the phone doesn't offer is shown switched off.
            voice.suppressionAvailability.forEach { (name, available) ->
                ToggleRow(
                    title = processingLabel(name),
                    subtitle = if (available) null
                    else t("Not available on this phone."),
                    checked = if (available) noise else false,
                ) { on -> noise = on; voice.setNoiseSuppression(on) }
            }
            // This is also true when the list is empty, so a phone that reports no processing at
            // all still gets this note.
            if (!voice.suppressionAvailability.any { it.second }) {
                Text(
                    t("This phone has no hardware voice processing, so the room gets your microphone as the microphone hears it."),
                    modifier = Modifier.padding(12.dp),
                    color = p.muted,
                    fontSize = 12.sp
                )
            }

            ToggleRow(
                title = t("Echo Cancellation"),
                checked = echo
            ) { on -> echo = on; voice.setProcessing(echo = on) }

            ToggleRow(
                title = t("Auto Gain"),
                checked = gain
            ) { on -> gain = on; voice.setProcessing(gain = on) }
        }

        Group(subtitle = t("Calls")) {
            ToggleRow(t("Speaker by default"), checked = speakerDefault) {
                speakerDefault = it; voice.setProcessing(speaker = it)
            }
            ToggleRow(t("Ringtone"), checked = ringing) { ringing = it; voice.setProcessing(ring = it) }
        }

        Group(
            subtitle = t("Privacy"),
            note = t("Calls are end-to-end encrypted (DAVE). People on the web and desktop app can only hear you while this is on.")
        ) {
            // The switch shows the inverse of strictE2ee: on means strict end-to-end encryption is
            // off.
            ToggleRow(
                title = t("Allow non-Dawgcord callers"),
                checked = !model.identity.strictE2ee
            ) { on ->
                model.identity.strictE2ee = !on
            }
        }

        Text(
            t("Voice, video and screen sharing connect to the Dawgcord voice server. Calls keep running in the background with a notification."),
            modifier = Modifier.padding(8.dp),
            color = p.muted,
            fontSize = 13.sp
        )
    }
}

/** Hardware voice processing this page can switch, by name, with whether the phone offers it. */
private val VoiceManager.suppressionAvailability: List<Pair<String, Boolean>>
    get() = listOf("noiseSuppression" to JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported())

private fun processingLabel(name: String): String = when (name) {
    "noiseSuppression" -> t("Noise Suppression")
    else -> name
}
