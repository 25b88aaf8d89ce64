/*
 * Renders the server overview settings screen, where the name, description, system and AFK
 * channels, AFK timeout and default notification level are edited. Each edit lives in saveable
 * local state seeded from the guild, and the Save footer appears only while some value differs
 * from the guild. Icon and banner changes skip that flow: the cropping pickers hand the result
 * straight to setGuildImage. One picker string decides which bottom sheet shows beneath the page,
 * and the channel picker helper receives the raw state holders so it can store the chosen channel
 * and close the sheet.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable internal fun OverviewPage(model: AppViewModel, guild: Guild) {
    val p = DC.p
    // Seeded from the guild only on first composition, so the field keeps the user's draft across
    // recomposition and saved-state restore rather than tracking the guild.
    var name by rememberSaveable { mutableStateOf(guild.name) }
    var description by rememberSaveable { mutableStateOf(guild.description ?: "") }
    // The state holder is kept alongside the delegate because helpers below need the holder itself
    // so they can write the chosen channel back.
    val systemState = rememberSaveable { mutableStateOf(guild.systemChannelId) }; var systemChannel by systemState
    val afkState = rememberSaveable { mutableStateOf(guild.afkChannelId) }; var afkChannel by afkState
    var afkTimeout by rememberSaveable { mutableStateOf(guild.afkTimeout) }
    var notifications by rememberSaveable { mutableStateOf(guild.defaultNotifications) }
    // Plain remember rather than rememberSaveable, so an open sheet is not restored after the
    // activity is recreated.
    val pickerState = remember { mutableStateOf<String?>(null) }; var picker by pickerState // "system" | "afk" | "timeout"
    // Icon crops to a 1:1 ratio, banner below to 16:9; a cropped result is uploaded at once,
    // outside the Save button.
    val pickAvatar = rememberCroppingImagePicker(1f, true) { model.setGuildImage(guild.id, "icon", it) }
    val pickBanner = rememberCroppingImagePicker(16f / 9f) { model.setGuildImage(guild.id, "banner", it) }
    // Description is compared with a null guild description read as "", so an untouched empty
    // field does not count as a change.
    val dirty = name != guild.name || description != (guild.description ?: "") ||
        systemChannel != guild.systemChannelId || afkChannel != guild.afkChannelId ||
        afkTimeout != guild.afkTimeout || notifications != guild.defaultNotifications
    Page(title = t("Overview"), onBack = { model.nav.pop() }, content = {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                SubcomposeAsyncImage(
                    model = model.endpoints.guildIcon(guild), error = { FallbackAvatar(guild.name, size = 56.dp) }, contentDescription = null,
                    modifier = Modifier.size(56.dp).clip(CircleShape)
                )
                DButton(t("Change icon"), onClick = pickAvatar, variant = ButtonKind.SECONDARY)
                // Removal is offered only when the guild has an icon; passing null to
                // setGuildImage requests removal.
                if (guild.icon != null) TextButton({ model.setGuildImage(guild.id, "icon", null) }) { RemoveIconButtonContent(p) }
            }
            DInput(name, { name = it }, label = t("NAME"), maxLength = 100)
            DTextarea(description, { description = it }, label = t("DESCRIPTION"), maxLength = 1000)
            // These helpers return a content lambda that is invoked with the Column scope as
            // receiver so it lays out inside this column.
            ServerSettingsOverviewPage4(p, pickBanner, guild, model)(this)
            ServerSettingsOverviewPage3(guild, systemState, pickerState, model)(this)
            with(OverviewBoostProgressBarContent(guild, model)) { invoke() }
            SettingsLabel(t("AFK CHANNEL"))
            // Shows the channel name when it is among guild.channels, otherwise the raw id, and
            // None when no AFK channel is set.
            SettingsRow(t("AFK channel"), subtitle = afkChannel?.let { "#${guild.channels.firstOrNull { c -> c.id == it }?.name ?: it}" } ?: t("None"), onClick = { picker = "afk" })
            // afkTimeout is in seconds; integer division gives whole minutes, e.g. 300 shows 5 and
            // 90 shows 1.
            SettingsRow(t("AFK timeout"), subtitle = "${afkTimeout / 60} " + t("minutes"), onClick = { picker = "timeout" })
            SettingsLabel(t("NOTIFICATIONS"))
            SettingsRow(
                t("Default notification filter"),
                subtitle = if (notifications == 0) t("All messages") else t("Only @mentions"),
                trailing = {
                    StyledSelect(
                        notifications, listOf(0 to t("All messages"), 1 to t("Only @mentions")),
                        onChange = { notifications = it }
                    )
                },
            )
        }
    }, footer = {
        if (dirty) Box(Modifier.fillMaxWidth().padding(12.dp)) {
            DButton(t("Save changes"), onClick = {
                // The whole form is sent, not just changed fields. A cleared description is
                // sent as null rather than as an empty string.
                // Once the guild update arrives with the saved values, dirty becomes false and
                // the footer hides.
                model.editGuild(guild.id, buildJsonObject {
                    put("name", name); put("description", description.ifEmpty { null })
                    put("system_channel_id", systemChannel); put("afk_channel_id", afkChannel)
                    put("afk_timeout", afkTimeout); put("default_message_notifications", notifications)
                })
            }, variant = ButtonKind.PRIMARY, modifier = Modifier.fillMaxWidth())
        }
    })
    // With picker null or any other value, no sheet is composed.
    when (picker) {
        "system", "afk" -> {
            // The AFK channel is picked among voice channels, the system channel among text channels
            val voice = picker == "afk"
            // Dismissing clears picker, which removes the sheet on the next composition.
            DSheet(onDismiss = { picker = null }) {
                Group(Modifier.padding(16.dp)) {
                    with(OverviewChannelPickerContent(voice, afkState, systemState, guild, pickerState)) { invoke() }
                }
            }
        }
        "timeout" -> {
            DSheet(onDismiss = { picker = null }) {
                Group(Modifier.padding(16.dp)) {
                    // Each pair is a timeout in seconds and its label; picking one only sets local
                    // state, so it is sent to the server on Save and closes the sheet.
                    listOf(60 to "1 minute", 300 to "5 minutes", 900 to "15 minutes", 1800 to "30 minutes", 3600 to "1 hour").forEach { (sec, label) ->
                        Option(t(label), onClick = { afkTimeout = sec; picker = null })
                    }
                }
            }
        }
    }
}
