package lol.dawgcord.android.push

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Instance
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.SessionStore
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.long_
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

/**
 * Posts notifications for messages missed while the app was in the
 * background: DM channels and recent mentions newer than the saved
 * watermark are fetched and handed to [PushManager.show].
 */
class CatchUpWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Nothing to catch up on while the app is in the foreground.
        if (DawgcordApp.instance.foreground) return Result.success()
        val session = SessionStore(applicationContext)
        val token = session.token ?: return Result.success()
        // Without a watermark from schedule there is nothing to compare against, so the run ends
        // without notifying.
        val since = session.string(KEY_SINCE, null) ?: return Result.success()
        // No notifications while the user's status is Do Not Disturb
        if (session.string("lastStatus", "online") == "dnd") return Result.success()
        val me = session.string(KEY_ME, null)
        val muted = session.stringList(KEY_MUTED).toSet()
        val rest = RestClient(DawgcordApp.http).also { it.token = token }
        return try {
            catchUp(rest, session, since, me, muted)
            Result.success()
        } catch (e: Exception) {
            // Failures are retried later by WorkManager.
            Log.w("Dawgcord", "notification catch-up failed", e)
            // Any exception from the requests above ends here, and WorkManager reruns the job
            // later.
            Result.retry()
        }
    }

    private suspend fun catchUp(
        rest: RestClient,
        session: SessionStore,
        since: String,
        me: String?,
        muted: Set<String>,
    ) {
        val push = DawgcordApp.instance.push
        // The later of the watermark and what was already notified for the channel.
        fun floor(channelId: String): String = Snowflake.max(since, push.notifiedUpTo(channelId)) ?: since
        // DM channels with messages newer than the floor.
        val candidates = rest.dmChannels().filter { channel ->
            !channel.id.let { it in muted } &&
                channel.lastMessageId != null &&
                Snowflake.compare(channel.lastMessageId!!, floor(channel.id)) > 0
        }
        // Recent mentions past the floor, skipping muted channels/guilds and
        // our own messages.
        val pinged = runCatching { rest.mentions(25) }.getOrDefault(emptyList()).filter { body ->
            val id = body.str("id") ?: return@filter false
            val channel = body.str("channel_id") ?: return@filter false
            channel !in muted &&
                body.str("guild_id") !in muted &&
                Snowflake.compare(id, floor(channel)) > 0 &&
                body.obj("author")?.str("id") != me
        }
        // Each channel appears once here, so read states are requested once per channel even when
        // it is both a DM and a mention source.
        val channelIds = (candidates.map { it.id } + pinged.mapNotNull { it.str("channel_id") }).distinct()
        // With no channels there is nothing to notify, so the read-states request is skipped.
        if (channelIds.isEmpty()) return
        // Read states let us skip what was already read elsewhere.
        val readStates = rest.readStates(channelIds) ?: return
        // Only DM channels have their history fetched; mentions are notified from the bodies
        // returned by the mentions request.
        for (channel in candidates) {
            // Fetching starts after the later of the floor and the channel's read state, so
            // messages already read elsewhere or already notified are not shown again.
            val after = Snowflake.max(floor(channel.id), readStates[channel.id]) ?: continue
            // Up to 10 messages after the floor, shown oldest first.
            val missed = rest.messages(channel.id, after = after, limit = 10)
            missed
                .filter {
                    // skip our own messages and ones flagged as silent
                    (it.obj("author")?.str("id")) != me &&
                        ((it.long_("flags") ?: 0L) and SILENT) == 0L
                }
                .sortedWith(Comparator { a, b -> Snowflake.compare(a.str("id") ?: "0", b.str("id") ?: "0") })
                .forEach { push.show(notificationData(it, channel = channel, sourceName = null)) }
        }
        // Mentions are posted oldest first and skipped when the read state is at or past their id.
        pinged
            .sortedWith(Comparator { a, b -> Snowflake.compare(a.str("id") ?: "0", b.str("id") ?: "0") })
            .forEach { body ->
                val channelId = body.str("channel_id") ?: return@forEach
                // already read
                if (readStates[channelId]?.let { Snowflake.compare(body.str("id") ?: "0", it) <= 0 } == true) return@forEach
                // If the name lookup fails, sourceName stays null and the title is just the nick.
                val source = runCatching { rest.channelName(channelId) }.getOrNull()
                push.show(notificationData(body, channel = null, sourceName = source))
            }
    }

    /** Builds the data map that PushManager.show consumes. */
    private fun notificationData(message: JsonObject, channel: Channel?, sourceName: String?): Map<String, String> {
        val author = message.obj("author")?.let { User.parse(it) }
        val nick = message.obj("member")?.str("nick") ?: author?.displayName ?: "Dawgcord"
        // type 3 is a group DM
        val isGroup = channel?.type == 3
        // DM titles are the nick, group DM titles add the channel title, and mentions add "#" and
        // the channel name when it is known.
        val title = when {
            channel != null && isGroup -> "$nick (${channel.title})"
            channel != null -> nick
            sourceName != null -> "$nick (#$sourceName)"
            else -> nick
        }
        val encrypted = message["encrypted"] is JsonObject
        val attachments = message.arr("attachments")?.size ?: 0
        // Encrypted messages get an empty body, so their content is never put in the notification.
        val body = if (encrypted) ""
        else {
            val rawContent = message.str("content").orEmpty()
            // Custom emoji become their name and user mentions become "@" plus the translated
            // "someone". For example, "<a:dance:99> <#7>" becomes ":dance: #".
            val stripped = rawContent
                .replace(Regex("<a?:(\\w+):\\d+>"), ":$1:")
                .replace(Regex("<@!?\\d+>"), "@" + t("someone"))
                .replace(Regex("<#\\d+>"), "#")
                .trim()
            // A message that is blank after stripping gets the attachment text if it has
            // attachments, otherwise an empty body.
            stripped.ifBlank { if (attachments > 0) t("Sent an attachment") else "" }
        }
        return buildMap {
            put("kind", "message")
            put("channel_id", message.str("channel_id") ?: channel?.id.orEmpty())
            message.str("id")?.let { put("message_id", it) }
            put("title", title)
            put("author_name", nick)
            author?.let { put("author_id", it.id) }
            put("body", body)
            put("encrypted", encrypted.toString())
            author?.let { put("icon", avatarUrl(it)) }
            put("dm", (channel != null && !isGroup).toString())
            // This is true for every DM and group DM, and for any mention with a known channel
            // name or a guild id.
            put("mentioned", (channel != null || sourceName != null || message.str("guild_id") != null).toString())
            // Send time from the snowflake, or now if it can't be read.
            val id = message.str("id")
            val sentAt = id?.let(Snowflake::timeMillis) ?: System.currentTimeMillis()
            put("sent_at", sentAt.toString())
        }
    }

    /**
     * Without an avatar hash, the default image index is the id shifted right 22 bits, modulo 6.
     * For example, an id of 20971520 gives 5.png, and an unparsable id gives 0.png.
     */
    private fun avatarUrl(u: User): String {
        val cdn = Instance.endpoints.cdn
        val hash = u.avatar
        return if (hash != null) "$cdn/avatars/${u.id}/$hash.png?size=128"
        else "$cdn/embed/avatars/${((u.id.toLongOrNull() ?: 0L) shr 22) % 6}.png"
    }

    companion object {
        /** The watermark: a snowflake for when the catch-up was scheduled. */
        const val KEY_SINCE = "catchUpSince"
        /** Our own user id, so our own messages never notify us. */
        const val KEY_ME = "catchUpMe"
        /** Muted channel and guild ids. */
        const val KEY_MUTED = "catchUpMuted"
        /** Unique work names of the one-shot check and its periodic fallback. */
        private const val ONCE = "notification-catch-up"
        private const val PERIODIC = "notification-catch-up-periodic"
        /** Message flag bit for messages that must not notify. */
        private const val SILENT = 4096L

        /** Saves the watermark and schedules the one-shot and periodic checks. */
        fun schedule(context: Context, myId: String?, muted: Collection<String>) {
            val session = SessionStore(context)
            // The watermark is taken now, so only messages newer than this call can notify.
            session.putString(KEY_SINCE, Snowflake.now())
            session.putString(KEY_ME, myId)
            session.putStringList(KEY_MUTED, muted.toList())
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            runCatching {
                // Best-effort: WorkManager failures are ignored.
                WorkManager.getInstance(context).apply {
                    // REPLACE restarts the three-minute delay on every schedule call, so the
                    // one-shot check runs three minutes after the latest call.
                    enqueueUniqueWork(
                        ONCE,
                        ExistingWorkPolicy.REPLACE,
                        OneTimeWorkRequestBuilder<CatchUpWorker>()
                            .setConstraints(constraints)
                            .setInitialDelay(3, TimeUnit.MINUTES)
                            .build(),
                    )
                    // KEEP leaves an already queued periodic check untouched, so repeated schedule
                    // calls don't keep pushing it back.
                    enqueueUniquePeriodicWork(
                        PERIODIC,
                        ExistingPeriodicWorkPolicy.KEEP,
                        PeriodicWorkRequestBuilder<CatchUpWorker>(15, TimeUnit.MINUTES)
                            .setConstraints(constraints)
                            .setInitialDelay(15, TimeUnit.MINUTES)
                            .build(),
                    )
                }
            }
        }

        /** Cancels both scheduled checks. */
        fun cancel(context: Context) {
            runCatching {
                WorkManager.getInstance(context).apply {
                    cancelUniqueWork(ONCE)
                    cancelUniqueWork(PERIODIC)
                }
            }
        }
    }
}
