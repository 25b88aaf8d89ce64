/*
 * Builds the voice and video settings page. Compose state holders are seeded once from the
 * VoiceManager and the store, then passed, together with voice or model, to helper composables in
 * the Volume, Input Sensitivity, Voice Processing, Calls and Privacy groups. The
 * suppressionAvailability extension lists which hardware processing the phone offers, and the page
 * uses it to decide whether to show a notice that no processing is available. processingLabel maps
 * a processing name to its translated label.
 */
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
    // remember has no keys here, so this and the states below read voice only on first
    // composition. A later change to voice made elsewhere does not reach them until the page
    // leaves composition and is composed again.
    val autoState = remember { mutableStateOf(voice.voiceThreshold == null) }
    // Null means automatic. The -50 fallback lies inside the slider's -100..0 range, so the
    // slider has a valid start when automatic is turned off.
    val thresholdState = remember { mutableFloatStateOf(voice.voiceThreshold ?: -50f) }
    // Noise suppression is read from the store, not from voice.
    val noiseState = remember { mutableStateOf(model.store.bool("noiseSuppression", true)) }

    // Each volume slider starts from the matching value held by voice.
    val outputState = remember { mutableFloatStateOf(voice.outputVolume) }
    val inputState = remember { mutableFloatStateOf(voice.inputVolume) }
    val soundboardState = remember { mutableFloatStateOf(voice.soundboardVolume) }

    val speakerState = remember { mutableStateOf(voice.speakerByDefault) }
    val ringingState = remember { mutableStateOf(voice.ringtoneOn) }
    val echoState = remember { mutableStateOf(voice.echoCancellation) }
    val gainState = remember { mutableStateOf(voice.autoGain) }

    // Back simply pops the navigation stack. It does not write anything itself.
    Page(t("Voice & Video"), onBack = { model.nav.pop() }) {
        Group(subtitle = t("Volume")) {
            VoiceSliders(voice, model, outputState, inputState, soundboardState)
        }

        Group(subtitle = t("Input Sensitivity")) {
            // The helper returns a lambda, and it is invoked with this Group's receiver so its
            // content is laid out inside the group.
            VoiceAutoSwitchColumn(voice, model, autoState, thresholdState, p)(this)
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
            // The same pattern is used here: the returned lambda runs in this Group's scope.
            VoiceFlagsColumn(model, voice, noiseState, echoState, gainState)(this)
            // The notice shows only when no entry is supported. With the single noiseSuppression
            // entry, a phone without a built-in noise suppressor gives false, so any returns false
            // and the notice appears.
            if (!voice.suppressionAvailability.any { it.second }) {
                Text(
                    t("This phone has no hardware voice processing, so the room gets your microphone as the microphone hears it."),
                    modifier = Modifier.padding(12.dp),
                    color = p.muted,
                    fontSize = 12.sp
                )
            }
        }

        Group(subtitle = t("Calls")) {
            VoiceSettingsCallsColumn(model, voice, speakerState, ringingState)
        }

        Group(
            subtitle = t("Privacy"),
            note = t("Calls are end-to-end encrypted (DAVE). People on the web and desktop app can only hear you while this is off.")
        ) {
            VoiceSettingsDaveColumn(model)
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

/**
 * Any name other than noiseSuppression is returned unchanged and untranslated, so "echo" yields
 * "echo".
 */
private fun processingLabel(name: String): String = when (name) {
    "noiseSuppression" -> t("Noise Suppression")
    else -> name
}
