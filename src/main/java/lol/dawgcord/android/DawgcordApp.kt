package lol.dawgcord.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.TimeUnit
import lol.dawgcord.android.data.OfflineCache
import lol.dawgcord.android.push.PushManager
import lol.dawgcord.android.ui.onForeground
import lol.dawgcord.android.voice.VoiceManager
import okhttp3.OkHttpClient

/** The application: shared HTTP client, push and voice engines, and app-wide start-up. */
class DawgcordApp : Application() {
    val push by lazy { PushManager(this) }
    val voice by lazy { VoiceManager(this, http) }

    /** True while one of our activities is visible. */
    @Volatile var foreground = false
        private set
    private var started = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        CrashReporter.install(this)
        OfflineCache.init(filesDir)
        createNotificationChannels()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) { if (started++ == 0) setForeground(true) }
            override fun onActivityStopped(activity: Activity) { if (--started == 0) setForeground(false) }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** In the background the gateway rests and the catch-up worker watches for messages instead. */
    private fun setForeground(on: Boolean) {
        foreground = on
        voice.vm?.onForeground(on)
    }

    /** (Re)create the notification channels, named in the current language. */
    fun createNotificationChannels() = PushManager.createChannels(this)

    companion object {
        lateinit var instance: DawgcordApp
            private set

        /** One client for REST, the gateway, media and updates, so connections are pooled. */
        val http: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build()
        }
    }
}
