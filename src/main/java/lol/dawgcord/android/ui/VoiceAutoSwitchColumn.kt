/*
 * Shows the voice input-sensitivity controls and keeps three things in step: the caller-owned auto
 * and threshold states, the live VoiceManager.voiceThreshold, and the "voiceThreshold" float saved
 * in vm.store. The switch chooses automatic or manual mode. The slider appears only in manual
 * mode; it updates the state on each drag step and saves to the manager and store once the drag
 * ends.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette
import lol.dawgcord.android.voice.VoiceManager

/** Voice settings group: automatic input sensitivity switch and, while it is off, the manual threshold slider. */
internal class VoiceAutoSwitchColumn(
    private val voice: VoiceManager,
    private val vm: AppViewModel,
    private val auto: MutableState<Boolean>,
    private val threshold: MutableFloatState,
    private val p: Palette,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Turning auto off reapplies the slider's last value, so a threshold of -40f becomes
        // voiceThreshold -40f and is stored as -40f.
        SwitchRow(t("Automatically determine input sensitivity"), auto.value, { on: Boolean ->
            auto.value = on
            // In automatic mode no fixed threshold is used; NaN is stored in its place
            voice.voiceThreshold = if (on) null else threshold.floatValue
            vm.store.putFloat("voiceThreshold", if (on) Float.NaN else threshold.floatValue)
        })
        if (!auto.value) {
            Column(modifier = Modifier.padding(16.dp)) {
                // toInt() truncates toward zero, so -42.7f shows as "-42 dB".
                Text(text = t("%d dB", threshold.floatValue.toInt()), color = p.header, fontWeight = FontWeight.SemiBold)
                // Saving only in onValueChangeFinished means the store is not written on each drag
                // step. valueRange keeps the threshold between -100 and 0.
                Slider(
                    value = threshold.floatValue,
                    onValueChange = { v: Float -> threshold.floatValue = v },
                    valueRange = -100f..0f,
                    onValueChangeFinished = {
                        voice.voiceThreshold = threshold.floatValue
                        vm.store.putFloat("voiceThreshold", threshold.floatValue)
                    },
                    colors = SliderDefaults.colors(thumbColor = p.brand, activeTrackColor = p.brand),
                )
            }
        }
    }
}
