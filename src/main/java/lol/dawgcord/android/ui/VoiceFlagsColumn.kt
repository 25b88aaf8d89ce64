/*
 * Renders three audio-processing switches. Each toggle updates its caller-owned MutableState for
 * the UI, saves the boolean to vm.store under its own key, then sends the new value to
 * VoiceManager. Noise suppression uses its own setter, while echo cancellation and gain share
 * setProcessing.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.voice.VoiceManager

/** Voice settings group: noise suppression, echo cancellation and automatic gain switches. */
internal class VoiceFlagsColumn(
    private val vm: AppViewModel,
    private val voice: VoiceManager,
    private val noise: MutableState<Boolean>,
    private val echo: MutableState<Boolean>,
    private val gain: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SwitchRow(t("Noise Suppression"), noise.value, { on: Boolean ->
            noise.value = on
            vm.store.putBool("noiseSuppression", on)
            voice.setNoiseSuppression(on)
        }, t("Uses your phone's noise suppression to cut background sounds."))
        RowDivider(16.dp)
        SwitchRow(t("Echo Cancellation"), echo.value, { on: Boolean ->
            echo.value = on
            vm.store.putBool("echoCancellation", on)
            // Only echo is named here, so setProcessing's other parameter takes its declared
            // default.
            voice.setProcessing(echo = on)
        }, t("Stops the other side hearing themselves back. Applies to the next call you join."))
        RowDivider(16.dp)
        SwitchRow(t("Automatic Gain Control"), gain.value, { on: Boolean ->
            gain.value = on
            vm.store.putBool("autoGain", on)
            // Likewise only gain is passed, and echo takes its default.
            voice.setProcessing(gain = on)
        }, t("Evens out how loud you are. Applies to the next call you join."))
    }
}
