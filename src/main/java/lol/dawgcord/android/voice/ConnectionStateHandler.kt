/*
 * Translates WebRTC peer-connection state changes into VoiceConnection state updates and teardown;
 * null and any other state fall through to the empty branch and change nothing.
 */
package lol.dawgcord.android.voice

import org.webrtc.PeerConnection

/**
 * Connection-state side effects for a [VoiceConnection].
 */

internal fun VoiceConnection.handleConnectionState(newState: PeerConnection.PeerConnectionState?) {
    when (newState) {
        // Speaking is announced on every (re)entry to CONNECTED.
        PeerConnection.PeerConnectionState.CONNECTED -> {
            setState(VoiceConnection.State.CONNECTED)
            announce()
        }
        PeerConnection.PeerConnectionState.DISCONNECTED -> {
            // A closed connection stays as it is rather than being shown as reconnecting.
            if (!closed) {
                setState(VoiceConnection.State.RECONNECTING)
            }
        }
        PeerConnection.PeerConnectionState.FAILED -> {
            dropped(4900, "media connection failed")
        }
        else -> {}
    }
}
