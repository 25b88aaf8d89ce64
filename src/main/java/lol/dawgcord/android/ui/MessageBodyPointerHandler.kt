/*
 * Marks every pointer change consumed in an endless loop, so handlers that check for consumption
 * ignore touches on the message body.
 */
package lol.dawgcord.android.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal val MessageBodyPointerHandler: PointerInputEventHandler = PointerInputEventHandler {
    awaitPointerEventScope {
        while (true) {
            val event = awaitPointerEvent()
            event.changes.forEach { it.consume() }
        }
    }
}
