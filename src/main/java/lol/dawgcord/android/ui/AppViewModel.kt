package lol.dawgcord.android.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.CrashReporter
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.E2ee
import lol.dawgcord.android.data.EmojiCategory
import lol.dawgcord.android.data.EmojiData
import lol.dawgcord.android.data.Endpoints
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Instance
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.OfflineCache
import lol.dawgcord.android.data.Presence
import lol.dawgcord.android.data.Profile
import lol.dawgcord.android.data.Relationship
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.SessionStore
import lol.dawgcord.android.data.Sound
import lol.dawgcord.android.data.Sticker
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.VoiceState
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Nav
import lol.dawgcord.android.ui.nav.Route

/**
 * The app's single view model: the signed-in session, everything the gateway and REST calls
 * told us (kept as Compose state so screens follow it), and the UI state shared between screens.
 * Behaviour lives in the extension files beside it (AppViewModelSession, -Gateway, -Chat, -Lookups).
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    // ── Plumbing ─────────────────────────────────────────────────────────────
    /** Local preferences and the saved token/accounts. */
    val store = SessionStore(app)
    val endpoints: Endpoints = Instance.endpoints
    val rest = RestClient(DawgcordApp.http)
    val api: RestClient get() = rest
    val gateway = Gateway(DawgcordApp.http)
    val nav = Nav()
    val scope: CoroutineScope get() = viewModelScope
    val launchScope: CoroutineScope get() = viewModelScope
    val e2ee = E2ee(rest, store)
    val cmd = AdminCommands(this)
    internal var gatewayJob: Job? = null
    internal val answers = HashMap<String, CompletableDeferred<JsonObject>>()

    // ── Session / auth flow ──────────────────────────────────────────────────
    /** The live token; null shows the auth screens. */
    var session by mutableStateOf<String?>(null)
    var loginBusy by mutableStateOf(false)
    var loginError by mutableStateOf<String?>(null)
    var mfaTicket by mutableStateOf<String?>(null)
    var mfaMethods by mutableStateOf<List<String>>(emptyList())
    var captchaFor by mutableStateOf<String?>(null)
    var captchaEndpoint by mutableStateOf<String?>(null)
    var pendingPassword: String? = null
    var pendingLogin: Pair<String, String>? = null
    var pendingRegister: JsonObject? = null
    var connection by mutableStateOf(Gateway.State.DISCONNECTED)

    // ── Account ──────────────────────────────────────────────────────────────
    var me by mutableStateOf<User?>(null)
    var meRaw by mutableStateOf<JsonObject?>(null)
    /** User settings by category (status, appearance, guildFolders, privacy, …). */
    var settings by mutableStateOf<JsonObject?>(null)
    var myStatus by mutableStateOf("online")
    var myCustomStatus by mutableStateOf<String?>(null)
    var myCustomEmoji by mutableStateOf<String?>(null)
    var myCustomEmojiId by mutableStateOf<String?>(null)
    var myCustomExpires by mutableStateOf<Long?>(null)

    // ── Server data ──────────────────────────────────────────────────────────
    var guilds by mutableStateOf<List<Guild>>(emptyList())
    var dms by mutableStateOf<List<Channel>>(emptyList())
    var railItems by mutableStateOf<List<RailItem>>(emptyList())
    val users = mutableStateMapOf<String, User>()
    /** guildId → userId → member. */
    val guildMembers = mutableStateMapOf<String, Map<String, Member>>()
    internal val memberRevs = mutableStateMapOf<String, Int>()
    val presences = mutableStateMapOf<String, Presence>()
    val relationships = mutableStateMapOf<String, Relationship>()
    /** userId → voice state, for everyone we can see in a voice channel or call. */
    val voiceStates = mutableStateMapOf<String, VoiceState>()
    /** channelId → loaded messages, oldest first. */
    val messages = mutableStateMapOf<String, List<Message>>()
    /** channelId → false once the oldest message is loaded. */
    val hasMore = mutableStateMapOf<String, Boolean>()
    /** channelId → true while newer messages than the loaded window exist (after a jump). */
    val hasNewer = mutableStateMapOf<String, Boolean>()
    internal val loading = HashSet<String>()
    internal val memberRequests = HashSet<String>()
    internal val knownMessages = HashMap<String, Message>()
    /** channelId → last read message id. */
    val readStates = mutableStateMapOf<String, String>()
    /** channelId → unread mentions. */
    val mentionCounts = mutableStateMapOf<String, Int>()
    /** channelId → userId → typing until (ms). */
    val typing = mutableStateMapOf<String, Map<String, Long>>()
    val pins = mutableStateMapOf<String, List<Message>>()
    val notifySettings = mutableStateMapOf<String, NotifySettings>()
    val roleMemberCounts = mutableStateMapOf<String, Map<String, Int>>()
    val guildSounds = mutableStateMapOf<String, List<Sound>>()
    var defaultSounds by mutableStateOf<List<Sound>>(emptyList())
    val guildStickers = mutableStateMapOf<String, List<Sticker>>()
    val profiles = mutableStateMapOf<String, Profile>()
    val profileJson = mutableStateMapOf<String, JsonObject>()
    val notes = mutableStateMapOf<String, String>()
    /** messageId → decrypted text, for encrypted messages. */
    val decrypted = mutableStateMapOf<String, String>()

    // ── Navigation / composer / sheets ───────────────────────────────────────
    var selectedGuildId by mutableStateOf<String?>(null)
    /** The chat highest on the back stack: where the composer sends. */
    val openChannelId: String? get() = nav.stack.lastOrNull { it is Route.Chat }?.let { (it as Route.Chat).channelId }
    var highlightMessageId by mutableStateOf<String?>(null)
    val drafts = mutableStateMapOf<String, String>()
    val pendingFiles = mutableStateListOf<UploadFile>()
    val chatScroll = HashMap<String, Pair<Int, Int>>()
    var replyingTo by mutableStateOf<Message?>(null)
    var editing by mutableStateOf<Message?>(null)
    var replyPing by mutableStateOf(true)
    internal var lastTyping = 0L
    @set:JvmName("assignToast") var toast by mutableStateOf<String?>(null)
    var confirm by mutableStateOf<ConfirmDialog?>(null)
    var crashReport by mutableStateOf<CrashReporter.Report?>(null)
    var imageViewer by mutableStateOf<ImageViewerState?>(null)
    var emojiPickerFor by mutableStateOf<Message?>(null)
    var reactionsSheet by mutableStateOf<Pair<Message, String?>?>(null)
    var plainSheet by mutableStateOf<Any?>(null)
    var reportTarget by mutableStateOf<ReportTarget?>(null)
    var serverSheetGuildId by mutableStateOf<String?>(null)
    var inviteChannel by mutableStateOf<String?>(null)
    var inviteSheetFor by mutableStateOf<String?>(null)
    var inviteDialog by mutableStateOf(false)
    var statusSheet by mutableStateOf(false)
    var openUserId by mutableStateOf<String?>(null)
    var profileUserId by mutableStateOf<String?>(null)
    var profileGuildId by mutableStateOf<String?>(null)
    /** Set by a call-answer notification; the UI joins once the channel is known. */
    var answerCall by mutableStateOf<String?>(null)
    var pendingInvite by mutableStateOf<String?>(null)
    var pendingConnection by mutableStateOf<PendingConnection?>(null)
    /** Leave-server prompt the rail's quick menu asks for. */
    val confirmLeaveGuild: ((String) -> Unit)? = { id ->
        guildById(id)?.let { g ->
            confirm(t("Leave '%s'", g.name), t("Are you sure you want to leave %s? You won't be able to rejoin this server unless you are re-invited.", g.name),
                t("Leave Server")) { leaveGuild(id) }
        }
    }

    // ── Local preferences (Compose-visible copies of the store) ──────────────
    internal val localPrefs = mutableStateMapOf<String, Any>()
    var recentEmojis by mutableStateOf<List<String>>(emptyList())
    val emojiCategories: List<EmojiCategory> by lazy { runCatching { EmojiData.load(app) }.getOrDefault(emptyList()) }

    // ── End-to-end encryption ────────────────────────────────────────────────
    var e2eeStatus by mutableStateOf(E2ee.Status.OFF)
    var e2eeBusy by mutableStateOf(false)
    var e2eeMessage by mutableStateOf<String?>(null)
    var e2eeBackupMode by mutableStateOf<String?>(null)
    var e2eeHasSecret by mutableStateOf(false)
    var e2eeDevices by mutableStateOf<List<JsonObject>>(emptyList())

    /** Call privacy: strict end-to-end encryption (DAVE) for calls, the "daveEnabled" setting. */
    inner class Identity {
        private var strict by mutableStateOf(store.bool("daveEnabled", true))
        var strictE2ee: Boolean
            get() = strict
            set(v) { strict = v; store.putBool("daveEnabled", v) }
    }
    val identity = Identity()

    /** A nested sheet: messages from one user in DM search. */
    data class SearchFrom(val userId: String)

    fun toast(text: String) { toast = text }
    fun setToast(text: String?) { toast = text }

    /** Run [block] in the view model's scope; a failure becomes a toast, a cancellation is passed on. */
    fun launch(block: suspend () -> Unit): Job =
        viewModelScope.launch { try { block() } catch (e: Exception) { if (e is CancellationException) throw e; setToast(errorText(e)) } }

    /** The voice engine left [channelId]: drop our own voice state there. */
    fun forgetMyVoiceState(channelId: String) {
        val id = me?.id ?: return
        if (voiceStates[id]?.channelId == channelId) voiceStates.remove(id)
    }

    /** Ask before [onConfirm] runs; with [input] (or [requireTypeMatch]) the dialog also takes text. */
    fun confirm(
        title: String, message: String = "", confirmLabel: String = t("Confirm"), destructive: Boolean = true,
        input: String? = null, body: String? = null, action: String? = null, requireTypeMatch: String? = null,
        onConfirm: (String) -> Unit,
    ) {
        confirm = ConfirmDialog(title, body ?: message, action ?: confirmLabel, destructive, requireTypeMatch ?: input, onConfirm)
    }

    init {
        DawgcordApp.instance.voice.vm = this
        loadLocalPrefs()
        DawgcordApp.instance.voice.loadAudioPrefs(store)
        gatewayJob = viewModelScope.launch { gateway.eventFlow.collect { onGatewayEvent(it) } }
        store.token?.let { start(it) }
    }

    override fun onCleared() {
        gateway.disconnect()
        if (DawgcordApp.instance.voice.vm === this) DawgcordApp.instance.voice.vm = null
    }
}
