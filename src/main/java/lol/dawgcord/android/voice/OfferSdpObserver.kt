/*
 * Turns a WebRTC create-offer callback into a suspended result. The created description resumes
 * the waiting coroutine, and a create failure resumes it with an IllegalStateException carrying
 * the error text.
 */
package lol.dawgcord.android.voice

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/** One-shot observer: resume on create, ignore set results. */
class OfferSdpObserver(
    private val cont: CancellableContinuation<SessionDescription>,
) : SdpObserver {
    override fun onCreateSuccess(sdp: SessionDescription) {
        // Skipped if the continuation was cancelled or already resumed.
        if (cont.isActive) cont.resume(sdp)
    }
    override fun onCreateFailure(error: String?) {
        if (cont.isActive) cont.resumeWithException(IllegalStateException(error))
    }
    override fun onSetSuccess() {}
    override fun onSetFailure(error: String?) {}
}
