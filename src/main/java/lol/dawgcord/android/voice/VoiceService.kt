/*
 * Runs a foreground service for the length of a voice call, with flags for camera and screen
 * sharing that decide which foreground types it claims. start puts those flags into the intent,
 * and onStartCommand reads them back, works out the types again from the permissions held, and
 * posts the notification. refresh reposts the notification with the mute, deafen, camera and
 * screen state read from the app's voice object, but only while the service is alive, which the
 * running flag tracks from onCreate to onDestroy. stop ends the service.
 */
package lol.dawgcord.android.voice

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.MainActivity
import lol.dawgcord.android.R
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.push.PushManager

/**
 * Keeps the process in the foreground for the length of a call, so the microphone, camera and
 * screen capture keep running with the app in the background. Its notification leads back to the call.
 */
class VoiceService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * running is set here and not in start, because start can return early or be refused, and
     * refresh must only redraw while the service really exists.
     */
    override fun onCreate() { super.onCreate(); running = true }
    override fun onDestroy() { running = false; super.onDestroy() }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra counts as false, so in that case at most the microphone type
        // is claimed.
        val types = types(this, intent?.getBooleanExtra(EXTRA_CAMERA, false) == true,
            intent?.getBooleanExtra(EXTRA_SCREEN, false) == true)
        // If startForeground throws, the service stops itself instead of staying up without its
        // foreground notification.
        runCatching { ServiceCompat.startForeground(this, ID, notification(this), types) }
            .onFailure { stopSelf() }
        // Not sticky, so the system does not recreate the service after it is killed.
        return START_NOT_STICKY
    }

    companion object {
        private const val ID = 0x0D0E
        private const val EXTRA_CAMERA = "camera"
        private const val EXTRA_SCREEN = "screen"
        /**
         * Volatile, so a write in onCreate or onDestroy is seen by refresh on any thread.
         */
        @Volatile private var running = false

        /**
         * The types are computed here only to skip the start on Android 14 and later when none
         * apply; onStartCommand computes them again from the extras.
         */
        fun start(context: Context, camera: Boolean, screenShare: Boolean) {
            // Android 14 refuses a foreground service without a type the app may use.
            if (Build.VERSION.SDK_INT >= 34 && types(context, camera, screenShare) == 0) return
            val intent = Intent(context, VoiceService::class.java)
                .putExtra(EXTRA_CAMERA, camera).putExtra(EXTRA_SCREEN, screenShare)
            // Refused when the app is not allowed to start one from the background; the call goes on.
            runCatching { ContextCompat.startForegroundService(context, intent) }
        }

        /** Redraws the notification after a mute/deafen change. */
        fun refresh(context: Context) {
            // With no live service there is no notification to redraw, and posting one here would
            // create a call notification outside the service.
            if (!running) return
            val nm = NotificationManagerCompat.from(context)
            // If notifications are turned off the redraw is skipped, and a failing notify is
            // swallowed so that a mute toggle does not throw.
            if (nm.areNotificationsEnabled()) runCatching { nm.notify(ID, notification(context)) }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, VoiceService::class.java))
        }

        /** The foreground types in use whose permission is held (screen capture was consented to just before). */
        private fun types(context: Context, camera: Boolean, screenShare: Boolean): Int {
            // For camera = true without the camera permission but with the microphone one, the
            // result is just the microphone type; screen sharing is added without any permission
            // check.
            fun granted(p: String) = ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED
            var types = 0
            if (granted(Manifest.permission.RECORD_AUDIO)) types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            if (camera && granted(Manifest.permission.CAMERA)) types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
            if (screenShare) types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
            return types
        }

        private fun notification(context: Context): Notification {
            val voice = DawgcordApp.instance.voice
            // Only the active states are listed, joined by a middle dot: muted with the camera on
            // gives "Muted · Camera on" in the current language, and no active state gives an
            // empty string.
            val state = listOfNotNull(
                t("Muted").takeIf { voice.selfMute }, t("Deafened").takeIf { voice.selfDeaf },
                t("Camera on").takeIf { voice.cameraOn }, t("Sharing your screen").takeIf { voice.screenSharing },
            ).joinToString(" · ")
            // Request code ID with FLAG_UPDATE_CURRENT reuses one pending intent across redraws;
            // FLAG_IMMUTABLE is required for pending intents from Android 12.
            val open = PendingIntent.getActivity(
                context, ID,
                Intent(context, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_VOICE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // An empty state gives no content text instead of a blank line, setOnlyAlertOnce keeps
            // each refresh silent, and the immediate behavior shows the notification without the
            // platform's delay for foreground services.
            return NotificationCompat.Builder(context, PushManager.CHANNEL_VOICE)
                .setSmallIcon(R.drawable.ic_paw)
                .setContentTitle(t("In a voice call"))
                .setContentText(state.ifEmpty { null })
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true).setOnlyAlertOnce(true)
                .setContentIntent(open)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .build()
        }
    }
}
