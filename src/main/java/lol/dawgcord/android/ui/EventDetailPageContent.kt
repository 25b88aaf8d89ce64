/*
 * Renders one guild event's detail page: optional banner, status line, name, place and host,
 * description, an interest toggle and the interested members. Drawing reads e, while the toggle
 * writes an updated copy into event and then launches setInterest with bump.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.GuildEvent
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@Composable
internal fun ColumnScope.EventDetailPageContent(
    e: GuildEvent?, p: Palette,
    event: MutableState<GuildEvent?>, vm: AppViewModel,
    guildId: String, eventId: String, bump: MutableState<Int>,
    interested: MutableState<List<User>>,
) {
    // Until the event arrives, only the loading indicator is composed.
    val ev = e ?: run { Loading(); return }
    // The banner URL combines the CDN base, the event id and the image hash, and the image is
    // cropped to 16:9.
    ev.image?.let { hash ->
        AsyncImage(
            model = "${vm.endpoints.cdn}/guild-events/${ev.id}/$hash.png?size=1024",
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(14.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.height(12.dp))
    }
    // Only a live event gets the positive colour.
    Text(eventWhen(ev), color = if (ev.active) p.positive else p.brandText,
        fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    Text(ev.name, color = p.header, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
    Spacer(Modifier.height(10.dp))
    Group {
        if (ev.channelId != null) {
            // A channel takes precedence over a text location. If the channel is not found among
            // the guild's channels, an ellipsis is shown in place of its name.
            Field(t("Where"), "#${vm.guildChannelsAll(guildId).firstOrNull { c -> c.id == ev.channelId }?.name ?: "…"}", mono = true)
        } else if (!ev.location.isNullOrBlank()) {
            Field(t("Where"), ev.location, mono = true)
        }
        // The creator's name in this server. "—" is shown when there is no creator.
        Field(t("Host"), ev.creatorId?.let { vm.nameIn(guildId, it) } ?: "—")
    }
    // Blank descriptions are skipped together with their spacer.
    ev.description?.takeIf { it.isNotBlank() }?.let {
        Spacer(Modifier.height(12.dp))
        MarkdownText(it, remember { MdContext(vm, guildId = guildId) }, fontSize = 15.sp)
    }
    Spacer(Modifier.height(16.dp))
    // Cancelled/ended event can't be joined.
    if (!ev.cancelled && !ev.finished) {
        // The toggle is optimistic: meInterested flips and userCount moves by one before the
        // request runs, and the count never drops below zero, so 0 stays 0 when leaving.
        DButton(
            text = if (ev.meInterested) t("Interested") else t("I'm Interested"),
            modifier = Modifier.fillMaxWidth(),
            kind = if (ev.meInterested) ButtonKind.SECONDARY else ButtonKind.PRIMARY,
            leftIcon = if (ev.meInterested) Icons.Filled.Check else null,
            onClick = {
                val joined = !ev.meInterested
                event.value = ev.copy(
                    meInterested = joined,
                    userCount = (ev.userCount + if (joined) 1 else -1).coerceAtLeast(0),
                )
                vm.launch { setInterest(vm, guildId, eventId, joined, bump) }
            },
        )
    }
    if (interested.value.isNotEmpty()) {
        // The label counts the whole loaded list, not just the members shown.
        SectionLabel(plural(interested.value.size, "%d Interested", "%d Interested"))
        Group {
            // At most 50 members are shown.
            interested.value.take(50).forEach { u -> MemberItem(vm, u.id, guildId) }
        }
    }
}

// The event's state or start: cancelled, live, ended, today's time, or the full date.
internal fun eventWhen(e: GuildEvent): String {
    val start = e.start
    val zone = ZoneId.systemDefault()
    // Branch order matters: cancelled beats live, and live beats ended.
    return when {
        e.cancelled -> t("Cancelled")
        e.active -> t("Happening now")
        // An ended event shows its end time, or its start if there is no end, or an empty string
        // if it has neither.
        e.finished -> t("Ended %s", (e.end ?: start)?.let(::formatDateTime).orEmpty())
        start == null -> ""
        // When the start, in epoch milliseconds, falls on today's date in the device zone, only
        // the short localized time is shown.
        Instant.ofEpochMilli(start).atZone(zone).toLocalDate() == LocalDate.now(zone) ->
            t("Today at %s", DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(I18n.javaLocale).format(Instant.ofEpochMilli(start).atZone(zone)))
        else -> formatDateTime(start)
    }
}
