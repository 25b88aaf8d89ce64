/*
 * Renders four call switches inside the caller's column, separated by dividers inset by 16 dp. The
 * speaker and ringtone switches update state owned by the caller, save it to the store under
 * "voiceSpeaker" and "callRinging", and pass it to the voice manager. The two video switches read
 * and write voice manager properties directly.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.voice.VoiceManager

/** Call options section of the voice settings page. */
@Composable
internal fun ColumnScope.VoiceSettingsCallsColumn(
    vm: AppViewModel,
    voice: VoiceManager,
    speakerDefault: MutableState<Boolean>,
    ringing: MutableState<Boolean>,
) {
    SwitchRow(
        t("Start calls on speaker"),
        speakerDefault.value,
        {
            speakerDefault.value = it
            vm.store.putBool("voiceSpeaker", it)
            // Also handed to the voice manager right away.
            voice.setProcessing(speaker = it)
        },
        hint = t("Off starts calls on the earpiece, like a phone call."),
    )
    RowDivider(pad = 16.dp)
    SwitchRow(
        t("Ringtone for incoming calls"),
        ringing.value,
        {
            ringing.value = it
            vm.store.putBool("callRinging", it)
            // Also handed to the voice manager right away.
            voice.setProcessing(ring = it)
        },
    )
    RowDivider(pad = 16.dp)
    // No store write happens for this switch or the next one, so these two settings are not saved
    // by this section.
    SwitchRow(
        t("Only show video participants"),
        voice.onlyShowVideos,
        { voice.onlyShowVideos = it },
        hint = t("Hides people with their camera off while someone is on video."),
    )
    RowDivider(pad = 16.dp)
    SwitchRow(
        t("Show my own camera"),
        voice.showOwnCamera,
        { voice.showOwnCamera = it },
    )
}
