/*
 * Turns pinch and drag gestures on the crop preview into shared zoom and offset state, handing the
 * updated values to clampOffsets after every gesture event.
 */
package lol.dawgcord.android.ui

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

internal class CropDialogGestures(
  private val bitmapState: MutableState<Bitmap?>,
  private val zoomState: MutableFloatState,
  private val offsetXState: MutableFloatState,
  private val offsetYState: MutableFloatState,
  private val frame: IntSize,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // With no bitmap loaded yet, the handler returns without detecting any gestures.
    val bitmap = bitmapState.value ?: return
    detectTransformGestures { _, pan, zoom, _ ->
      zoomState.floatValue = (zoomState.floatValue * zoom).coerceIn(1f, 8f)
      offsetXState.floatValue = offsetXState.floatValue + pan.x
      offsetYState.floatValue = offsetYState.floatValue + pan.y
      clampOffsets(frame, offsetXState, offsetYState, bitmap, zoomState.floatValue)
    }
  }
}
