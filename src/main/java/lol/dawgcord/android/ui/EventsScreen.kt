package lol.dawgcord.android.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Event
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlinx.coroutines.CancellationException
import lol.dawgcord.android.data.GuildEvent
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** A server's scheduled events, or one event ([Route.Events.eventId]) with its details, interest
 *  and (for managers) edit, cancel and delete. */
@Composable
fun EventsScreen(vm: AppViewModel, route: Route.Events) {
    val gid = route.guildId
    val canManage = vm.canGuild(gid, Perm.MANAGE_EVENTS) || vm.canGuild(gid, Perm.CREATE_EVENTS)
    var editing by remember { mutableStateOf<GuildEvent?>(null) }
    var creating by remember { mutableStateOf(false) }
    if (route.eventId != null) EventDetail(vm, gid, route.eventId, canManage) { editing = it }
    else {
        val tick = remember { mutableIntStateOf(0) }
        LaunchedEffect(gid, tick.intValue) { EventsCache.load(vm, gid) }
        val events = EventsCache.byGuild[gid]
        Page(t("Events"), onBack = { vm.nav.pop() }, subtitle = vm.guildName(gid), actions = {
            if (canManage) IconButton({ creating = true }) { androidx.compose.material3.Icon(Icons.Filled.Add, t("Create Event"), tint = DC.p.iconStrong) }
        }) {
            when {
                events == null -> Loading()
                events.isEmpty() -> EmptyState(t("There are no upcoming events."),
                    if (canManage) t("Schedule an event for any planned activity in your server. You can give other people permission to create events in Server Settings > Roles.")
                    else t("Schedule an event for any planned activity in your server."), Icons.Filled.Event)
                else -> {
                    SectionLabel(plural(events.size, "%d Event", "%d Events"))
                    events.forEach { e -> EventCard(vm, gid, e) }
                }
            }
        }
    }
    if (creating || editing != null) EventEditor(vm, gid, editing) { creating = false; editing = null }
}

@Composable
private fun EventCard(vm: AppViewModel, gid: String, e: GuildEvent) {
    val p = DC.p
    Column(
        Modifier.padding(vertical = 6.dp).fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(p.card)
            .pressable { vm.nav.push(Route.Events(gid, e.id)) }.padding(14.dp),
    ) {
        Text(eventWhen(e), color = if (e.active) p.positive else p.brandText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(e.name, color = p.header, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        EventDetailRows(vm, e, gid)
    }
}

@Composable
private fun EventDetail(vm: AppViewModel, gid: String, eventId: String, canManage: Boolean, onEdit: (GuildEvent) -> Unit) {
    val p = DC.p
    val event = remember(eventId) { mutableStateOf<GuildEvent?>(null) }
    val bump = remember(eventId) { mutableStateOf(0) }
    val interested = remember(eventId) { mutableStateOf<List<User>>(emptyList()) }
    val menu = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf(false) }
    LaunchedEffect(eventId, bump.value) {
        runCatching { vm.rest.guildEvent(gid, eventId) }.onSuccess { e -> if (e != null) event.value = e else vm.nav.pop() }
            .onFailure { if (it is CancellationException) throw it; vm.setToast(errorText(it)) }
        interested.value = runCatching { vm.rest.guildEventUsers(gid, eventId) }.getOrDefault(emptyList())
    }
    LaunchedEffect(editing.value) { if (editing.value) { event.value?.let(onEdit); editing.value = false } }
    Page(t("Event Details"), onBack = { vm.nav.pop() }, actions = {
        if (canManage && event.value != null) IconButton({ menu.value = true }) { EventDetailMoreIcon(p) }
    }) {
        EventDetailPageContent(event.value, p, event, vm, gid, eventId, bump, interested)
    }
    val e = event.value
    if (menu.value && e != null) DSheet(onDismiss = { menu.value = false }) { EventDetailSheet(vm, gid, eventId, e, menu, editing, bump) }
}

/** Creates an event, or edits [existing]: where (a voice channel or somewhere else), what, when,
 *  and whether it repeats. */
@Composable
private fun EventEditor(vm: AppViewModel, gid: String, existing: GuildEvent?, close: () -> Unit) {
    val p = DC.p
    val ctx = LocalContext.current
    val hour = 3_600_000L
    val name = remember { mutableStateOf(existing?.name.orEmpty()) }
    val entityType = remember { mutableStateOf(existing?.entityType ?: 2) }
    val start = remember { mutableStateOf(existing?.start ?: ((System.currentTimeMillis() / hour + 1) * hour)) }
    val end = remember { mutableStateOf(existing?.end) }
    val description = remember { mutableStateOf(existing?.description.orEmpty()) }
    val location = remember { mutableStateOf(existing?.location.orEmpty()) }
    val channel = remember { mutableStateOf(existing?.channelId ?: vm.guildById(gid)?.channels?.firstOrNull { it.isVoice }?.id) }
    val repeat = remember { mutableStateOf(existing?.recurrence) }
    val repeatSheet = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val voice = vm.guildById(gid)?.channels.orEmpty().filter { it.isVoice && vm.canSee(it) }
    val problem = when {
        existing == null && start.value < System.currentTimeMillis() -> t("The start time is in the past.")
        end.value?.let { it <= start.value } == true -> t("The end time must be after the start.")
        else -> null
    }
    DSheet(onDismiss = close) {
        Column(Modifier.heightIn(max = 640.dp).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            Text(if (existing == null) t("Create Event") else t("Edit Event"), color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Group(title = t("Where is it happening?")) {
                VoiceChannelRows(voice, entityType, channel, p, end, start).invoke(this)
                if (entityType.value == 3) DTextField(location.value, { location.value = it }, Modifier.padding(12.dp), placeholder = t("Enter a location"))
            }
            Group(title = t("What's your event about?")) {
                DTextField(name.value, { name.value = it.take(100) }, Modifier.padding(12.dp), label = t("Event Topic"), placeholder = t("What's your event?"))
                TimeRows(ctx, entityType.value == 3, start, end, repeat, repeatSheet)(this)
                DTextField(description.value, { description.value = it.take(1000) }, Modifier.padding(12.dp), label = t("Description"), singleLine = false, minLines = 3)
            }
            problem?.let { Text(it, color = p.danger, fontSize = 13.sp) }
            Spacer(Modifier.height(8.dp))
            val channelId = remember { mutableStateOf("") }
            DButton(if (existing == null) t("Create Event") else t("Save"), {
                busy.value = true
                channelId.value = channel.value.orEmpty()
                vm.launch { saveEvent(name, entityType, start, end, description, location, channelId, repeat, existing, vm, gid, { close(); vm.launch { EventsCache.load(vm, gid) } }, busy) }
            }, Modifier.fillMaxWidth(), loading = busy.value,
                enabled = name.value.isNotBlank() && problem == null && (entityType.value == 3 && location.value.isNotBlank() || entityType.value != 3 && channel.value != null))
            Spacer(Modifier.height(16.dp))
        }
    }
    if (repeatSheet.value) DSheet(onDismiss = { repeatSheet.value = false }) { RepeatOptions(repeat, repeatSheet) }
}

/** Asks for a day, then a time, and hands back the moment picked. */
private fun pickDateTime(ctx: Context, initial: Long, onPick: (Long) -> Unit) {
    val c = Calendar.getInstance().apply { timeInMillis = initial }
    DatePickerDialog(ctx, { _, y, m, d ->
        TimePickerDialog(ctx, { _, h, min ->
            onPick(Calendar.getInstance().apply { clear(); set(y, m, d, h, min) }.timeInMillis)
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(ctx)).show()
    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
}
