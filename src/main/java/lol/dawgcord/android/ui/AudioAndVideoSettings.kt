/*
 * Lays out the audio and video settings rows in the caller's column, reading and writing state on
 * the VoiceManager. Switch rows write straight back: deafen goes through setDeaf, and the two
 * video flags are assigned as properties. The caller owns the open or closed state of the output
 * picker as a MutableState, so it stays the same when this composable recomposes. Audio output has
 * only a toggle, so each radio row checks the current state before it calls toggleSpeaker.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.HeadsetOff
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.voice.VoiceManager

@Composable
internal fun ColumnScope.AudioAndVideoSettings(
    voice: VoiceManager,
    outputExpanded: MutableState<Boolean>,
) {
    SwitchRow(
        t("Deafen"),
        voice.selfDeaf,
        { voice.setDeaf(it) },
        t("Disables all sound"),
        Icons.Filled.HeadsetOff,
    )
    RowDivider()
    // The value text shows the current output, and the chevron reflects outputExpanded. Clicking
    // flips that flag, which shows or hides the two radio rows below.
    SettingsRow(
        t("Change Audio Output"),
        leadingIcon = Icons.AutoMirrored.Filled.VolumeUp,
        value = if (voice.speakerOn) t("Speaker") else t("Phone"),
        valueContent = {
            Icon(
                if (outputExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                null,
                tint = InkMuted,
                modifier = Modifier.size(20.dp),
            )
        },
        onClick = { outputExpanded.value = !outputExpanded.value },
    )
    if (outputExpanded.value) {
        RowDivider()
        // toggleSpeaker flips the state rather than setting it, so the guard makes tapping the
        // selected option do nothing. For example, if speakerOn is true, tapping Speaker leaves it
        // on.
        RadioRow(t("Speaker"), voice.speakerOn, { if (!voice.speakerOn) voice.toggleSpeaker() }) {
            Icon(Icons.Filled.VolumeUp, null, tint = InkMuted, modifier = Modifier.size(20.dp))
        }
        RowDivider(indent = 16.dp)
        // Phone is selected whenever speakerOn is false. Its guard mirrors Speaker's, toggling
        // only when the speaker is currently on.
        RadioRow(
            t("Phone"),
            !voice.speakerOn,
            { if (voice.speakerOn) voice.toggleSpeaker() },
            t("Uses your headset when one is connected"),
        ) {
            Icon(Icons.Filled.Smartphone, null, tint = InkMuted, modifier = Modifier.size(20.dp))
        }
    }
    RowDivider()
    SwitchRow(
        t("Only Show Videos"),
        voice.onlyShowVideos,
        { voice.onlyShowVideos = it },
        t("We won't show non-video participants"),
        Icons.Filled.Videocam,
    )
    RowDivider()
    SwitchRow(
        t("Show My Own Camera"),
        voice.showOwnCamera,
        { voice.showOwnCamera = it },
        leadingIcon = Icons.Filled.Person,
    )
}
