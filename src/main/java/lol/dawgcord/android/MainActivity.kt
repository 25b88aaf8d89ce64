package lol.dawgcord.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import lol.dawgcord.android.ui.AppViewModel
import lol.dawgcord.android.ui.DawgcordRoot
import lol.dawgcord.android.ui.PendingConnection
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.openChannelById
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.update.AppUpdater

class MainActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so it outlives rotation; the Compose tree and handle() both
     * read and write this same instance.
     */
    val vm: AppViewModel by viewModels()

    /**
     * Registered as a property initializer, so it is in place before the activity starts, as the
     * result API requires. The result is ignored.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { /* proceed either way. */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContent {
            // Theme owns system-bar icon contrast: dark icons on the light theme.
            val lightBars = DC.palette.light
            // SideEffect runs after every successful composition, so the bar icons follow a
            // palette switch without restarting the activity.
            SideEffect {
                WindowCompat.getInsetsController(window, window.decorView).apply {
                    isAppearanceLightStatusBars = lightBars
                    isAppearanceLightNavigationBars = lightBars
                }
            }
            // Ask for notifications once someone is signed in: keyed on the session state
            // so it fires on login and on a restored session.
            val loggedIn = vm.session != null
            // Restarts only when loggedIn flips. askForNotifications() has its own guards, so a
            // restored session does not re-prompt.
            LaunchedEffect(loggedIn) { if (vm.session != null) askForNotifications() }
            DawgcordRoot(vm)
        }

        // A fresh intent (not a saved-state restore) only — onNewIntent handles re-runs.
        if (savedInstanceState == null) {
            // Skipped when the ViewModel already holds a report, so a report is not taken twice.
            if (vm.crashReport == null) vm.crashReport = CrashReporter.takeReport(this)
            handle(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUpdater.onResume(this)
        AppUpdater.check(this, false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of `intent` see this one rather than the
        // launch intent.
        setIntent(intent)
        handle(intent)
    }

    /** Prompts for notification permission — once we've prompted, never re-prompt. */
    fun askForNotifications() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that there is nothing
        // to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) return
        val store = vm.store
        if (store.bool("askedNotifications", false)) return
        // The flag is written before launching, so dismissing the dialog or killing the process
        // still counts as asked.
        vm.store.putBool("askedNotifications", true)
        notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun handle(intent: Intent?) {
        intent ?: return
        when (intent.action) {
            // Opens a channel, optionally at a given message.
            ACTION_OPEN_CHANNEL -> intent.getStringExtra("channel_id")?.let { channelId ->
                openChannelById(vm, channelId, intent.getStringExtra("message_id"))
            }
            // "Answer" on a call ring: join the voice call straight away (token authorizes it).
            ACTION_ANSWER_CALL -> {
                val channelId = intent.getStringExtra("channel_id")
                // The ring is cancelled and the call joined only when a channel id is present and
                // the token is accepted. Otherwise the intent does nothing.
                if (channelId != null && DawgcordApp.instance.push.takeAnswerToken(channelId, intent.getStringExtra("token"))) {
                    DawgcordApp.instance.push.cancelCallRing(channelId)
                    vm.answerCall = channelId
                }
            }
            // Returns to whatever call this process is in — deriving the channel id from the live engine,
            // never trusting one riding on the intent. If no call is up, the tap leaves you where you are;
            // and it doesn't stack a duplicate of a call you're already looking at.
            ACTION_OPEN_VOICE -> DawgcordApp.instance.voice.channelId
                ?.takeIf { vm.nav.top !is Route.Voice }
                ?.let { vm.nav.push(Route.Voice(it)) }
            // Jump to the Friends screen unless it's already on top.
            ACTION_OPEN_FRIENDS -> if (vm.nav.top !is Route.Friends) vm.nav.push(Route.Friends)
            // Lands on the Updates settings panel, only while signed in.
            ACTION_OPEN_UPDATES -> if (vm.session != null) vm.nav.push(Route.Settings("updates"))
            // Links whose path matches none of the shapes below are ignored. For example,
            // /channels/1/2/3 opens channel 2 at message 3.
            Intent.ACTION_VIEW -> intent.data?.let { uri ->
                when {
                    // /invite/<code> -> open the invite preview.
                    uri.pathSegments.firstOrNull() == "invite" && uri.pathSegments.size >= 2 -> {
                        // Set before the push so the JoinServer screen finds the code when it
                        // opens.
                        vm.pendingInvite = uri.pathSegments[1]
                        vm.nav.push(Route.JoinServer)
                    }
                    // /channels/<serverId>/<channelId>[/<messageId>] — a channel link.
                    uri.pathSegments.firstOrNull() == "channels" && uri.pathSegments.size >= 3 ->
                        openChannelById(vm, uri.pathSegments[2], uri.pathSegments.getOrNull(3))
                    // /connections/<provider>?code&state -> handed to the connections settings
                    // through `pendingConnection`.
                    uri.pathSegments.firstOrNull() == "connections" && uri.pathSegments.size >= 2 -> {
                        val code = uri.getQueryParameter("code")
                        val state = uri.getQueryParameter("state")
                        // Both parameters are required. If either is missing, nothing is stored
                        // and the screen is not opened.
                        if (code != null && state != null) {
                            vm.pendingConnection = PendingConnection(uri.pathSegments[1], code, state)
                            vm.nav.push(Route.Settings("connections"))
                        }
                    }
                }
            }
        }
    }

    /**
     * handle() routes only these actions plus ACTION_VIEW. Any other action is ignored.
     */
    companion object {
        // Custom actions this activity acts on.
        const val ACTION_OPEN_CHANNEL = "lol.dawgcord.android.OPEN_CHANNEL"
        const val ACTION_OPEN_VOICE = "lol.dawgcord.android.OPEN_VOICE"
        const val ACTION_OPEN_FRIENDS = "lol.dawgcord.android.OPEN_FRIENDS"
        const val ACTION_ANSWER_CALL = "lol.dawgcord.android.ANSWER_CALL"
        const val ACTION_OPEN_UPDATES = "lol.dawgcord.android.OPEN_UPDATES"
    }
}
