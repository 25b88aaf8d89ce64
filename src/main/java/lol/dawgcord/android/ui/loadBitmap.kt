/*
 * Runs decode for the source Uri and turns any thrown exception into null.
 */
package lol.dawgcord.android.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

private suspend fun loadBitmap(
  app: Application,
  source: Uri,
): Bitmap? =
  runCatching { decode(app, source) }
    .getOrNull()
