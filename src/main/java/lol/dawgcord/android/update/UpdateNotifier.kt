package lol.dawgcord.android.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import lol.dawgcord.android.MainActivity
import lol.dawgcord.android.R
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.push.PushManager

/** The "update available" notification; tapping it opens the Updates page. */
object UpdateNotifier {
    private const val ID = 0x0D0C

    fun show(context: Context, versionName: String) {
        val nm = NotificationManagerCompat.from(context)
        if (!nm.areNotificationsEnabled()) return
        val open = PendingIntent.getActivity(
            context, ID,
            Intent(context, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_UPDATES)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, PushManager.CHANNEL_UPDATES)
            .setSmallIcon(R.drawable.ic_paw)
            .setContentTitle(t("Dawgcord %s is available", versionName))
            .setContentText(t("Tap to update."))
            .setContentIntent(open).setAutoCancel(true)
            .build()
        runCatching { nm.notify(ID, notification) }
    }

    fun cancel(context: Context) = NotificationManagerCompat.from(context).cancel(ID)
}
