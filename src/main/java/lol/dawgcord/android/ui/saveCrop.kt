/*
 * Writes the crop on the IO dispatcher, then clears the saving flag before handing the result to
 * onDone.
 */
package lol.dawgcord.android.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun saveCrop(
  onDone: (Uri?) -> Unit,
  source: Uri,
  app: Application,
  bmp: Bitmap,
  aspect: Float,
  z: Float,
  dx: Float,
  dy: Float,
  size: IntSize,
  savingState: MutableState<Boolean>,
) {
  val uri =
    withContext(Dispatchers.IO) {
      // Any exception from writeCrop becomes a null uri rather than escaping the coroutine.
      runCatching { writeCrop(app, bmp, aspect, z, dx, dy, size) }.getOrNull()
    }
  // The flag clears whether or not the write succeeded.
  savingState.value = false
  // Falls back to the original image when writing the crop failed
  onDone(uri ?: source)
}
