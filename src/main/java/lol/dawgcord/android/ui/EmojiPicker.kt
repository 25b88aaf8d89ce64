/*
 * Renders a bottom-sheet expression picker made of a clipped, rounded column with a grab handle,
 * an optional segmented tab row, and the grid for the current mode. The tab list is derived from
 * the arguments. Emoji is always present, while the GIF and sticker tabs appear only when their
 * callbacks are non-null, and the sound tab appears only when showSounds is true. The selected tab
 * is kept in saveable state and decides which grid is drawn. Each grid reports a pick through the
 * matching callback.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Sound
import lol.dawgcord.android.data.Sticker
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Bottom-sheet picker with emoji, GIF, sticker and soundboard tabs.
 */

@Composable
fun ExpressionPicker(
    vm: AppViewModel,
    channel: Channel?,
    onEmoji: (String) -> Unit,
    modifier: Modifier = Modifier,
    showSounds: Boolean = false,
    onSound: ((Sound) -> Unit)? = null,
    initialTab: Int = 0,
    onGif: ((String) -> Unit)? = null,
    onSticker: ((Sticker) -> Unit)? = null,
    onBack: (() -> Unit)? = null,
) {
    // The palette supplies every colour used below, including the sheet background, the handle,
    // the pill container and the text colours.
    val p = DC.p

    // Collect all picker modes we're going to render as tabs.
    val tabs = buildList {
        // The order of additions is the left-to-right order of the tab cells, so emoji is always
        // the first cell.
        add(PickerTab.EMOJI)
        if (onGif != null) add(PickerTab.GIFS)
        if (onSticker != null) add(PickerTab.STICKERS)
        if (showSounds) add(PickerTab.SOUNDS)
    }
    // Only read the [initialTab] hint on first composition;
    // subsequent recompositions must NOT clobber user-driven tab changes.
    var tab by rememberSaveable {
        // Only initialTab 1 combined with showSounds true selects SOUNDS. For example, initialTab
        // 1 with showSounds false, or initialTab 2, both start on EMOJI. Because the state is
        // saveable, the chosen tab also survives recreation such as rotation.
        mutableStateOf(
            if (initialTab == 1 && showSounds) PickerTab.SOUNDS
            else PickerTab.EMOJI
        )
    }

    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
            .background(p.expressionPicker),
    ) {
        // grab handle — a sheet affordance; not clickable.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 6.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The 36 by 4 dp bar clipped to a circle draws as a small pill centred by the outer
            // box.
            Box(
                Modifier
                    .width(36.dp)
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(p.modStrong)
            )
        }

        // tab row — only shown when there's actually more than one mode available.
        // Segmented pill with rounded container, equal-weight cells; the selected cell gets a
        // highlighted background and header-coloured text, the others muted text.
        if (tabs.size > 1) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(p.modSubtle)
                    .padding(3.dp),
            ) {
                // Each cell uses weight 1f, so with three tabs each cell takes a third of the
                // width left inside the 12 dp margins and 3 dp inner padding.
                tabs.forEach { mode ->
                    val sel = mode == tab
                    // Clicking writes the cell's mode into tab, which recomposes both the
                    // highlight and the grid chosen below.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(36.dp)
                            .clip(RoundedCornerShape(11.dp))
                            .background(if (sel) p.surfaceHighest else androidx.compose.ui.graphics.Color.Transparent)
                            .clickable { tab = mode },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            when (mode) {
                                PickerTab.EMOJI -> t("Emoji")
                                PickerTab.GIFS -> t("GIFs")
                                PickerTab.STICKERS -> t("Stickers")
                                PickerTab.SOUNDS -> t("Soundboard")
                            },
                            color = if (sel) p.header else p.muted,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            // The gap is only added when the tab row is drawn, so an emoji-only picker starts its
            // grid directly under the handle.
            Spacer(Modifier.height(6.dp))
        }

        // The grid is picked from tab alone. The GIF and sticker lambdas use safe calls on
        // callbacks that are non-null whenever those tabs were added.
        when (tab) {
            PickerTab.EMOJI -> EmojiGrid(vm, channel, onEmoji, onBack)
            PickerTab.GIFS -> GifGrid(vm) { gifUrl -> onGif?.invoke(gifUrl) }
            PickerTab.STICKERS -> StickerGrid(vm, channel) { sticker -> onSticker?.invoke(sticker) }
            // When the caller gives no onSound, a chosen sound goes to useSound with the view
            // model instead.
            PickerTab.SOUNDS -> SoundGrid(vm, channel, onSound ?: { sound -> useSound(vm, sound) })
        }
    }
}

/** Category icons keyed by exact category name. */
private val categoryIcons = mapOf(
    "Smileys & Emotion" to "😀",
    "People & Body" to "👋",
    "Animals & Nature" to "🐶",
    "Food & Drink" to "🍔",
    "Travel & Places" to "✈️",
    "Activities" to "⚽",
    "Objects" to "💡",
    "Symbols" to "❤️",
    "Flags" to "🏳️",
)
