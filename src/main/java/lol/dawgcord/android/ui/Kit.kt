package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/** True on settings-like routes: rows draw their icons on coloured tiles. */
val LocalColorTiles = staticCompositionLocalOf { false }

/** Muted icon ink of the current palette. */
val InkMuted: Color @Composable get() = DC.p.iconMuted

/** Header bar: back arrow, optional leading slot, title/subtitle and trailing actions. */
@Composable
fun TopBar(
    title: String = "",
    onBack: (() -> Any?)? = null,
    subtitle: String? = null,
    leading: (@Composable () -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    val p = DC.p
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().heightIn(min = 56.dp).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) IconButton(onClick = { onBack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, t("Back"), tint = p.icon)
        } else Spacer(Modifier.width(12.dp))
        if (leading != null) { leading(); Spacer(Modifier.width(10.dp)) }
        Column(Modifier.weight(1f)) {
            Text(title, color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (!subtitle.isNullOrEmpty()) Text(subtitle, color = p.muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (actions != null) Row(verticalAlignment = Alignment.CenterVertically, content = actions)
        Spacer(Modifier.width(4.dp))
    }
}

/**
 * A full-screen page: top bar, an optional fixed block, the scrolling [content] and an optional
 * bottom bar. [scroll] = false leaves scrolling to the content (for lazy lists).
 */
@Composable
fun Page(
    title: String = "",
    onBack: (() -> Any?)? = null,
    subtitle: String? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    back: (() -> Any?)? = null,
    topContent: (@Composable ColumnScope.() -> Unit)? = null,
    bottom: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    scroll: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val p = DC.p
    val end = trailing ?: actions ?: action
    Column(Modifier.fillMaxSize().background(p.background()).navigationBarsPadding().imePadding()) {
        TopBar(title, onBack ?: back, subtitle, actions = end)
        topContent?.let { Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), content = it) }
        Column(
            Modifier.weight(1f).fillMaxWidth()
                .then(if (scroll) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            content = content,
        )
        (bottom ?: footer)?.invoke()
    }
}

/**
 * A titled card of rows. Text above the card: [title] (or [header], or [subtitle] when there is no
 * title), then [subtitle] as a description; below: [footer], [note] or [description].
 */
@Composable
fun Group(
    modifier: Modifier? = null,
    title: String? = null,
    subtitle: String? = null,
    header: String? = null,
    footer: String? = null,
    note: String? = null,
    description: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val p = DC.p
    val head = title ?: header ?: subtitle
    val sub = if (title != null || header != null) subtitle else null
    Column((modifier ?: Modifier).fillMaxWidth().padding(vertical = 8.dp)) {
        if (head != null) SectionLabel(head, Modifier.padding(start = 4.dp))
        if (sub != null) Text(sub, Modifier.padding(start = 4.dp, end = 4.dp, bottom = 8.dp), color = p.muted, fontSize = 13.sp)
        GroupCard(content = content)
        (footer ?: note ?: description)?.let {
            Text(it, Modifier.padding(start = 4.dp, end = 4.dp, top = 6.dp), color = p.muted, fontSize = 12.sp)
        }
    }
}

/** [Group] with only a title. */
@Composable
fun Group(title: String, content: @Composable ColumnScope.() -> Unit) = Group(null, title, content = content)

/** The rounded card behind a run of rows. */
@Composable
fun GroupCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(DC.p.card), content = content)
}

/** Small bold caption above a section. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier.padding(top = 4.dp, bottom = 6.dp), color = DC.p.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** Upper-case variant of [SectionLabel] used in server settings. */
@Composable
fun SettingsLabel(text: String) = SectionLabel(text.uppercase(), Modifier.padding(start = 4.dp, top = 8.dp))

/** Thin line between rows, starting [indent] from the left. */
@Composable
fun RowDivider(indent: Dp = 0.dp, pad: Dp? = null) {
    HorizontalDivider(Modifier.padding(start = pad ?: indent), thickness = 0.5.dp, color = DC.p.border)
}

@Composable fun Separator() = RowDivider()
@Composable fun Hairline() = RowDivider()
@Composable fun HairLine(modifier: Modifier = Modifier) = HorizontalDivider(modifier, thickness = 0.5.dp, color = DC.p.border)
@Composable fun HairlineDivider(start: Dp = 0.dp) = RowDivider(start)
@Composable fun Div(p: Palette) = HorizontalDivider(thickness = 0.5.dp, color = p.border)

/** Centred spinner. */
@Composable
fun Loading(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(28.dp), color = DC.p.brand, strokeWidth = 3.dp)
    }
}

/** Centres [content] in the space it is given. */
@Composable
fun Centered(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) { content() }
}

/** Centred muted line, for empty lists. */
@Composable
fun CenterNote(text: String) = Centered { Text(text, color = DC.p.muted, fontSize = 14.sp, textAlign = TextAlign.Center) }

/** Icon, title and an optional explanation, centred; shown when a list has nothing in it. */
@Composable
fun EmptyState(
    title: String = "",
    detail: String? = null,
    icon: ImageVector? = null,
    text: String? = null,
    body: String? = null,
    message: String? = null,
) {
    val p = DC.p
    Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        if (icon != null) {
            Box(Modifier.size(72.dp).clip(RoundedCornerShape(36.dp)).background(p.modSubtle), contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(36.dp), tint = p.iconMuted)
            }
            Spacer(Modifier.height(16.dp))
        }
        Text(text ?: title, color = p.header, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        (detail ?: body ?: message)?.let {
            Spacer(Modifier.height(6.dp))
            Text(it, color = p.muted, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
    }
}

/** "Nothing matches" line for pickers. */
@Composable
fun NoMatches() = EmptyState(t("No results found"), icon = Icons.Filled.SearchOff)

/** A label and its value on one line; the value can be selected and copied. */
@Composable
fun KV(key: String, value: String?) {
    val p = DC.p
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.Top) {
        Text(key, Modifier.weight(0.4f), color = p.muted, fontSize = 14.sp)
        SelectionContainer(Modifier.weight(0.6f)) { Text(value ?: "—", color = p.text, fontSize = 14.sp) }
    }
}

/** A caption over a value, for read-only details. */
@Composable
fun Field(label: String, value: String?, mono: Boolean = false) {
    val p = DC.p
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, color = p.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(value ?: "—", color = p.text, fontSize = 15.sp, fontFamily = if (mono) FontFamily.Monospace else null)
    }
}

/** Small muted text, e.g. a check mark next to a row. */
@Composable
fun InfoLabel(text: String) = Text(text, color = DC.p.muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)

/** Plain single-style text. */
@Composable
fun Txt(text: String, fontSize: TextUnit = 14.sp, color: Color = DC.p.text, maxLines: Int = Int.MAX_VALUE) =
    Text(text, color = color, fontSize = fontSize, maxLines = maxLines, overflow = TextOverflow.Ellipsis)

/** Column shorthand. */
@Composable
fun Col(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = Column(modifier, content = content)

/** Rounded card of colour [bg] and corner [radius]. */
@Composable
fun Card(bg: Color, radius: Dp, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(radius)).background(bg)) { content() }
}

/** Translucent rounded panel. */
@Composable
fun Glass(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(DC.p.modSubtle).then(modifier).padding(12.dp), content = content)
}

/** Small info glyph. */
@Composable
fun Info(tint: Color, size: Dp) = Icon(Icons.Filled.Info, null, Modifier.size(size), tint = tint)

/** Icon of a given size and tint. */
@Composable
fun Ico(image: ImageVector, size: Dp, tint: Color) = Icon(image, null, Modifier.size(size), tint = tint)

/** Bottom bar with a cancel action on the left and [content] (the confirm button) on the right. */
@Composable
fun Bar(onCancel: () -> Any?, cancel: String, content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(DC.p.surface).padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        DTextButton(cancel, onCancel)
        Spacer(Modifier.weight(1f))
        content()
    }
}
