/*
 * Lists every voice channel as a radio row, followed by a "Somewhere Else" row, and writes the
 * choice into the shared entityType and channelId state. Choosing a channel sets entityType to 1
 * when the channel type is 13 and to 2 otherwise. Choosing the external row sets it to 3, clears
 * channelId and gives the event a default end if it has none. Selection is derived from that state
 * on each composition.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class VoiceChannelRows(
    private val voiceChannels: List<Channel>,
    private val entityType: MutableState<Int>,
    private val channelId: MutableState<String?>,
    private val palette: Palette,
    private val end: MutableState<Long?>,
    private val start: MutableState<Long>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope): Unit = with(scope) {
        for (c in voiceChannels) {
            // Entity type 3 is an external location, so no channel row is selected then.
            val selected = entityType.value != 3 && channelId.value == c.id
            // remember(c): recomputed only when this item's `c` changes.
            val onTap = remember(c) {
                {
                    entityType.value =
                        if (c.type == 13) {
                            1
                        } else {
                            2
                        }
                    channelId.value = c.id
                }
            }
            // A channel with no name is shown as a bare "#".
            RadioRow("#" + (c.name ?: ""), selected, onTap, icon = { VoiceChannelIcon(palette)() })
        }
        val external: Boolean = entityType.value == 3
        val setExternal =
            remember {
                {
                    // channelId is cleared so the summary no longer names a channel.
                    entityType.value = 3
                    channelId.value = null
                    // External events default to a one-hour duration.
                    if (end.value == null) {
                        // For example, a start of 18:00 with no end sets the end to 19:00. An
                        // existing end is kept.
                        end.value = start.value + 3_600_000L
                    }
                    Unit
                }
            }
        RadioRow(
            t("Somewhere Else"),
            external,
            setExternal,
            legend = t("Text channel, external link, or in-person location."),
            icon = { LocationIcon(palette)() },
        )
    }
}
