package lol.dawgcord.android.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.SessionStore
import lol.dawgcord.android.data.Snowflake

/**
 * Handles the notification quick actions — Reply (inline text, via [RemoteInput]), Mark as
 * Read and Decline Call — over REST. Reply and Mark as Read dismiss the channel's
 * notification afterwards; Decline Call stops the ringing. It builds its own REST client from
 * the persisted session token and keeps the broadcast alive with [goAsync] until the action
 * has finished.
 */
class NotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val channelId = intent.getStringExtra("channel_id") ?: return
        val token = SessionStore(context).token ?: return
        val rest = RestClient(DawgcordApp.http).also { it.token = token }
        // Taken only after both early returns, so every acquired result reaches the finally below.
        val pending = goAsync()
        scope.launch {
            try {
                when (intent.action ?: return@launch) {
                    ACTION_REPLY -> {
                        val text = RemoteInput.getResultsFromIntent(intent)
                            ?.getCharSequence(KEY_TEXT)?.toString()?.trim()
                        // A blank reply sends nothing but still clears; send failures are
                        // swallowed so the clear always runs.
                        if (!text.isNullOrEmpty()) runCatching {
                            rest.sendMessage(channelId, buildJsonObject {
                                put("content", text)
                                put("nonce", Snowflake.now())
                            }, emptyList())
                        }
                        DawgcordApp.instance.push.clear(channelId)
                    }
                    ACTION_READ -> {
                        val messageId = intent.getStringExtra("message_id")
                        if (messageId != null) runCatching { rest.ack(channelId, messageId) }
                        DawgcordApp.instance.push.clear(channelId)
                    }
                    ACTION_DECLINE_CALL -> {
                        // Stopped locally first so a slow or failing request cannot leave it
                        // ringing.
                        DawgcordApp.instance.push.cancelCallRing(channelId)
                        runCatching { rest.stopRinging(channelId, null) }
                    }
                }
            } finally {
                // Runs even when the action is missing and the launch returns early; an unfinished
                // goAsync result keeps the broadcast pending until the system times it out.
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_REPLY = "lol.dawgcord.android.push.REPLY"
        const val ACTION_READ = "lol.dawgcord.android.push.READ"
        const val ACTION_DECLINE_CALL = "lol.dawgcord.android.push.DECLINE_CALL"
        const val KEY_TEXT = "text"
        /**
         * Shared so work outlives this receiver instance; SupervisorJob keeps one failed action
         * from cancelling others.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
