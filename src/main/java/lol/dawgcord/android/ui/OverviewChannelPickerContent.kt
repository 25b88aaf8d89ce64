/*
 * Lists radio rows for choosing one guild channel: the inactive channel when voice is true, or the
 * system-message channel otherwise. The first row stands for no channel. Every click writes a
 * channel id, or null for the first row, into the matching shared state and then resets picker to
 * null. Only the state chosen by voice is ever read or written.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

/** Channel picker list. `voice` = inactive (afk) channels. */
internal class OverviewChannelPickerContent(
    private val voice: Boolean,
    private val afkChannel: MutableState<String?>,
    private val systemChannel: MutableState<String?>,
    private val guild: Guild,
    private val picker: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // This row is selected while the active state holds null, and clicking it clears that
        // state back to null.
        RadioRow(
            label = if (voice) t("No Inactive Channel") else t("No System Messages"),
            selected = if (voice) afkChannel.value == null else systemChannel.value == null,
            onClick = remember(voice, afkChannel, systemChannel) {
                {
                    if (voice) {
                        afkChannel.value = null
                    } else {
                        systemChannel.value = null
                    }
                    // Picker is reset only after the channel state is written, so the caller sees
                    // the new choice together with the closed picker value.
                    picker.value = null
                }
            },
        )
        // Voice mode keeps channels flagged isVoice; otherwise only channels of type 0 are listed.
        // Both lists are ordered by position.
        guild.channels.filter { if (voice) it.isVoice else it.type == 0 }.sortedBy { it.position }
            .forEach { ch ->
                val label = (ch.name ?: "")
                // Text channels get a "#" prefix. A channel with a null name shows as an empty
                // label in voice mode, or as just "#".
                val prefix = if (voice) "" else "#"
                // Each row's click lambda is remembered with its channel as a key, so a changed
                // channel object gets a fresh lambda.
                RadioRow(
                    label = prefix + label,
                    selected = if (voice) afkChannel.value == ch.id else systemChannel.value == ch.id,
                    onClick = remember(voice, afkChannel, ch, systemChannel) {
                        {
                            if (voice) {
                                afkChannel.value = ch.id
                            } else {
                                systemChannel.value = ch.id
                            }
                            picker.value = null
                        }
                    },
                )
            }
    }
}
