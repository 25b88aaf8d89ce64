package lol.dawgcord.android

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/**
 * UI sound effects: the message ping.
 *
 * A shared clock rate-limits to one ping per 0.9s, so a burst of activity collapses into a
 * single sound. Playing before the sound has loaded is remembered rather than dropped, so the
 * first ping of a session is not lost.
 */
object Sfx {
    private var pool: SoundPool? = null
    /**
     * Sample id returned by load(). It stays 0 until the first ensure().
     */
    private var ping = 0
    private var loaded = false
    private var playWhenLoaded = false
    private var last = 0L

    private fun ensure(ctx: Context): SoundPool {
        pool?.let { return it }
        val created = SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            .build()
        // Loading is asynchronous. Status 0 is success, and only the ping sample counts.
        created.setOnLoadCompleteListener { sp, id, status ->
            if (status == 0 && id == ping) {
                loaded = true
                if (playWhenLoaded) {
                    playWhenLoaded = false
                    // Left and right volume 0.7, priority 1, no loop, normal rate.
                    sp.play(id, 0.7f, 0.7f, 1, 0, 1f)
                }
            }
        }
        ping = created.load(ctx, R.raw.message_ping, 1)
        pool = created
        return created
    }

    /** One message ping — a no-op inside the rate-limit window. */
    fun message(ctx: Context) {
        val now = System.currentTimeMillis()
        // The window runs from the last ping that played, not the last call. Calls at 0, 500 and
        // 950 ms play at 0 and 950.
        if (now - last < 900L) return
        last = now
        val sp = ensure(ctx.applicationContext)
        // Repeated calls before loading collapse into a single deferred ping.
        if (loaded) sp.play(ping, 0.7f, 0.7f, 1, 0, 1f) else playWhenLoaded = true
    }
}
