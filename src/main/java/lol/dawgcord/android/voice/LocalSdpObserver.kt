/*
 * Bridges setting a local description to a suspended coroutine. Success resumes it with Unit, and
 * failure resumes it with an exception whose message starts with "local:".
 */
package lol.dawgcord.android.voice

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class LocalSdpObserver(
    private val cont: CancellableContinuation<Unit>,
) : SdpObserver {
    /**
     * Create callbacks are ignored because this observer only waits on a set.
     */
    override fun onCreateSuccess(sdp: SessionDescription) {}
    override fun onCreateFailure(error: String?) {}
    override fun onSetSuccess() {
        // Skipped if the continuation was cancelled or already resumed, so a late callback does
        // nothing.
        if (cont.isActive) cont.resume(Unit)
    }
    override fun onSetFailure(error: String?) {
        if (cont.isActive) cont.resumeWithException(IllegalStateException("local: $error"))
    }
}
