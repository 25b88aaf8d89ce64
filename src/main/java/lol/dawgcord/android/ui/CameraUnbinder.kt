package lol.dawgcord.android.ui

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import java.util.concurrent.ExecutorService

// Unbinds the camera and shuts down the executor when the scanner
// leaves composition.
private class CameraUnbinder(
    private val scope: DisposableEffectScope,
    private val executor: ExecutorService,
    private val context: Context,
) : DisposableEffectResult {
    override fun dispose() {
        // A failed provider lookup or unbind must not prevent the executor shutdown below.
        runCatching {
            ProcessCameraProvider.getInstance(context).get().unbindAll()
        }
        // Already-queued tasks may still run, but new ones are refused.
        executor.shutdown()
    }
}
