/*
 * Draws one sticker as a fixed 40 dp square through StickerView, passing false as its last
 * argument.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import lol.dawgcord.android.data.Sticker

internal class StickerRow(private val vm: AppViewModel, private val sticker: Sticker) {
    @Composable
    fun content() {
        StickerView(vm, sticker, Modifier.size(40.dp), false)
    }
}
