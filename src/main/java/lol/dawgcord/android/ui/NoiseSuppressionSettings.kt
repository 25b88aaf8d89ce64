/*
 * Offers two exclusive noise suppression choices backed by one boolean. Standard is selected when
 * noiseSuppressionOn is true and None when it is false, and each click sets the value explicitly.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.voice.VoiceManager

@Composable
internal fun NoiseSuppressionSettings(voice: VoiceManager) {
    RadioRow(
        t("Standard"),
        voice.noiseSuppressionOn,
        { voice.setNoiseSuppression(true) },
        t("Filters out background noise"),
    )
    RowDivider(16.dp)
    RadioRow(t("None"), !voice.noiseSuppressionOn, { voice.setNoiseSuppression(false) })
}
