/*
 * Shows three volume sliders for output, input and soundboard, split by dividers indented 16 dp.
 * Each slider reads and writes a float state the caller owns and passes in. Every change reaches
 * the voice manager while the slider is dragged. The value is written to the store only when the
 * drag finishes.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.voice.VoiceManager

@Composable internal fun androidx.compose.foundation.layout.ColumnScope.VoiceSliders(
    voice: VoiceManager,
    vm: AppViewModel,
    outputState: androidx.compose.runtime.MutableFloatState,
    inputState: androidx.compose.runtime.MutableFloatState,
    soundboardState: androidx.compose.runtime.MutableFloatState,
) {
    // Each slider applies changes to the voice manager live while dragging, but persists only
    // through onValueChangeFinished, under its own store key.
    VolumeSlider(
        label = t("Output Volume"),
        value = outputState.floatValue,
        range = 0f..2f,
        onValueChange = {
            outputState.floatValue = it
            voice.changeOutputVolume(it)
        },
        onValueChangeFinished = { vm.store.putFloat("outputVolume", it) },
    )
    RowDivider(indent = 16.dp)
    // Like output, input runs from 0 to 2, so a value of 1 sits at the middle of the slider.
    VolumeSlider(
        label = t("Input Volume"),
        value = inputState.floatValue,
        range = 0f..2f,
        onValueChange = {
            inputState.floatValue = it
            voice.changeInputVolume(it)
        },
        onValueChangeFinished = { vm.store.putFloat("inputVolume", it) },
    )
    RowDivider(indent = 16.dp)
    // Soundboard stops at 1 and is applied by assigning voice.soundboardVolume rather than through
    // a change method; it alone has a subtitle.
    VolumeSlider(
        label = t("Soundboard Volume"),
        value = soundboardState.floatValue,
        range = 0f..1f,
        onValueChange = {
            soundboardState.floatValue = it
            voice.soundboardVolume = it
        },
        onValueChangeFinished = { vm.store.putFloat("soundboardVolume", it) },
        subtitle = t("How loud soundboard sounds play for you."),
    )
}
