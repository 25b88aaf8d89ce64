package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/** Multi-line or single-line input of a [TextRow]. */
enum class TextMode { LINE, AREA }

private val chevronIcon = Icons.AutoMirrored.Filled.KeyboardArrowRight

/** The leading icon of a row: plain, or on a coloured tile on settings routes. */
@Composable
private fun RowIconSlot(icon: ImageVector, tint: Color?, tile: Color?, danger: Boolean) {
    val p = DC.p
    if (tile != null || LocalColorTiles.current) {
        Box(
            Modifier.size(32.dp).clip(RoundedCornerShape(9.dp)).background(tile ?: if (danger) p.danger else p.modNormal),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(20.dp), tint = if (tile != null || danger) Color.White else tint ?: p.iconStrong) }
    } else Icon(icon, null, Modifier.size(24.dp), tint = tint ?: if (danger) p.danger else p.icon)
}

/** Base layout of every list row: leading, texts, trailing; clickable when [onClick] is set. */
@Composable
private fun KitRow(
    label: String,
    subtitle: String? = null,
    onClick: (() -> Any?)? = null,
    enabled: Boolean = true,
    labelColor: Color = DC.p.text,
    leading: (@Composable () -> Unit)? = null,
    below: (@Composable () -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val p = DC.p
    Row(
        Modifier.fillMaxWidth().heightIn(min = 52.dp)
            .then(if (onClick != null) Modifier.clickable(enabled = enabled) { onClick() } else Modifier)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leading != null) { Box(Modifier.alpha(if (enabled) 1f else 0.5f)) { leading() }; Spacer(Modifier.width(14.dp)) }
        Column(Modifier.weight(1f).alpha(if (enabled) 1f else 0.5f)) {
            if (label.isNotEmpty()) Text(label, color = labelColor, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            if (!subtitle.isNullOrEmpty()) Text(subtitle, color = p.muted, fontSize = 13.sp)
            below?.invoke()
        }
        trailing?.invoke(this)
    }
}

@Composable
private fun Chevron() = Icon(chevronIcon, null, Modifier.size(22.dp), tint = DC.p.iconMuted)

/**
 * The settings list row. Label ([label]/[title]), a line under it (any of the subtitle names),
 * an icon or a [leading] slot, a [value] on the right, a [badge], a [trailing] slot, and a chevron
 * when it opens something. Several names stand for one part because callers use them all.
 */
@Composable
fun SettingsRow(
    label: String = "",
    title: String? = null,
    title2: String? = null,
    outerDesc: String? = null,
    subtitle: String? = null,
    sub: String? = null,
    desc: String? = null,
    description: String? = null,
    details: String? = null,
    detail: String? = null,
    blurb: String? = null,
    value: String? = null,
    color: String? = null,
    icon: ImageVector? = null,
    leadingIcon: ImageVector? = null,
    iconTint: Color? = null,
    iconBg: Color? = null,
    leading: (@Composable () -> Unit)? = null,
    avatar: (@Composable () -> Unit)? = null,
    labelIcon: (@Composable () -> Unit)? = null,
    rows: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    right: (@Composable () -> Unit)? = null,
    toggle: (@Composable () -> Unit)? = null,
    valueContent: (@Composable () -> Unit)? = null,
    colorSwatchContent: (@Composable () -> Unit)? = null,
    badge: String? = null,
    chevron: Boolean = true,
    showChevron: Boolean = true,
    danger: Boolean = false,
    destructive: Boolean = false,
    red: Boolean = false,
    textAccent: Boolean = false,
    enabled: Boolean = true,
    last: Boolean = true,
    onTap: (() -> Any?)? = null,
    action: (() -> Any?)? = null,
    onClick: (() -> Any?)? = null,
) {
    val p = DC.p
    val bad = danger || destructive || red
    val click = onClick ?: onTap ?: action
    val img = icon ?: leadingIcon
    val lead = leading ?: avatar ?: labelIcon ?: img?.let { { RowIconSlot(it, iconTint, iconBg, bad) } }
    val end = trailing ?: right ?: toggle
    val shownValue = value ?: color
    KitRow(
        label = title ?: outerDesc ?: label,
        subtitle = subtitle ?: sub ?: desc ?: description ?: details ?: detail ?: blurb ?: title2,
        onClick = click, enabled = enabled,
        labelColor = if (bad) p.danger else p.text,
        leading = lead, below = rows,
    ) {
        if (badge != null) {
            Box(Modifier.padding(start = 8.dp).clip(CircleShape).background(p.notification).padding(horizontal = 7.dp, vertical = 1.dp)) {
                Text(badge, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        if (shownValue != null) Text(
            shownValue, Modifier.padding(start = 12.dp).widthIn(max = 200.dp),
            color = if (textAccent) p.brandText else p.muted, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        colorSwatchContent?.let { Spacer(Modifier.width(8.dp)); it() }
        valueContent?.let { Spacer(Modifier.width(4.dp)); it() }
        when {
            end != null -> { Spacer(Modifier.width(8.dp)); end() }
            click != null && chevron && showChevron && valueContent == null -> Chevron()
        }
    }
    if (!last) RowDivider(16.dp)
}

/** Label row with a switch on the right; tapping the row flips it. */
@Composable
fun SwitchRow(
    label: String = "",
    checked: Boolean = false,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    description: String? = null,
    icon: ImageVector? = null,
    title: String? = null,
    subtitle: String? = null,
    desc: String? = null,
    hint: String? = null,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    onToggle: ((Boolean) -> Unit)? = null,
) {
    val change = onCheckedChange ?: onToggle
    val img = icon ?: leadingIcon
    KitRow(
        label = title ?: label,
        subtitle = description ?: subtitle ?: desc ?: hint,
        onClick = change?.let { { it(!checked) } }, enabled = enabled,
        leading = img?.let { { RowIconSlot(it, null, null, false) } },
    ) {
        Spacer(Modifier.width(12.dp))
        DSwitch(checked, change, enabled)
    }
}

/** [SwitchRow] under the name the voice and privacy pages use. */
@Composable
fun ToggleRow(
    title: String = "",
    checked: Boolean = false,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    subtitle: String? = null,
    onToggle: ((Boolean) -> Unit)? = null,
) = SwitchRow(title, checked, onCheckedChange ?: onToggle, subtitle)

/** Row with a check box on the right; a tap reports the flipped state. */
@Composable
fun DToggleRow(
    label: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    subtitle: String? = null,
    onSurface: Boolean = true,
    leading: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(if (onSurface) DC.p.card else Color.Transparent)
            .clickable { onChange(!checked) }.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading?.invoke(this)
        Column(Modifier.weight(1f)) {
            Text(label, color = DC.p.text, fontSize = 16.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle != null) Text(subtitle, color = DC.p.muted, fontSize = 13.sp)
        }
        CheckBox(checked)
    }
}

/** Row with a radio dot on the right. A trailing lambda is the leading icon. */
@Composable
fun RadioRow(
    label: String = "",
    selected: Boolean = false,
    onClick: (() -> Any?)? = null,
    description: String? = null,
    title: String? = null,
    subtitle: String? = null,
    legend: String? = null,
    icon: (@Composable () -> Unit)? = null,
    onSelect: (() -> Any?)? = null,
    leading: (@Composable () -> Unit)? = null,
) {
    KitRow(
        label = title ?: label,
        subtitle = description ?: subtitle ?: legend,
        onClick = onClick ?: onSelect,
        leading = leading ?: icon,
    ) {
        Spacer(Modifier.width(12.dp))
        RadioDot(selected)
    }
}

/** [RadioRow] whose trailing lambda is the click. */
@Composable
fun DRadioRow(label: String, selected: Boolean, onClick: () -> Any?) = RadioRow(label, selected, onClick, leading = null)

@Composable
fun Row4(label: String, selected: Boolean, onClick: () -> Any?) = DRadioRow(label, selected, onClick)

/** Simple list row: label, optional line under it, leading and trailing slots; [on] shows a check. */
@Composable
fun ListRow(
    label: String = "",
    sub: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    subtitle: String? = null,
    on: Boolean = false,
    accent: Color? = null,
    onClick: (() -> Any?)? = null,
) {
    KitRow(label, sub ?: subtitle, onClick, labelColor = accent ?: DC.p.text, leading = leading) {
        if (on) Icon(Icons.Filled.Check, null, Modifier.padding(start = 8.dp), tint = DC.p.brand)
        trailing?.let { Spacer(Modifier.width(8.dp)); it() }
    }
}

/** Row whose trailing slot sits after the label. */
@Composable
fun DRow(label: String, onClick: (() -> Any?)? = null, trailing: (@Composable () -> Unit)? = null) =
    ListRow(label, onClick = onClick, trailing = trailing)

/** A row that opens a sub-page: title, explanation and a chevron. */
@Composable
fun NavRow(title: String, subtitle: String? = null, onClick: () -> Any?) =
    KitRow(title, subtitle, onClick) { Chevron() }

/** A row with a label and value, or an icon and a label, and a trailing slot. */
@Composable
fun SettingRow(label: String, value: String?, trailing: @Composable RowScope.() -> Unit) =
    KitRow(label, value, trailing = trailing)

@Composable
fun SettingRow(icon: ImageVector, label: String, trailing: @Composable RowScope.() -> Unit) =
    KitRow(label, leading = { RowIconSlot(icon, null, null, false) }, trailing = trailing)

/** Row with title, optional subtitle, chevron text and danger colour, for palette-driven pages. */
@Composable
fun CpRow(p: Palette, title: String, subtitle: String? = null, onClick: (() -> Any?)? = null, chevron: String? = null, danger: Boolean = false) =
    KitRow(title, subtitle, onClick, labelColor = if (danger) p.danger else p.text) {
        if (chevron != null) Text(chevron, color = p.iconMuted, fontSize = 20.sp)
    }

/** Row with a leading slot, title, subtitle and chevron. */
@Composable
fun RowTile(
    onClick: (() -> Any?)?,
    icon: (@Composable () -> Unit)? = null,
    title: String,
    subtitle: String? = null,
    chevron: Boolean = false,
) = KitRow(title, subtitle, onClick, leading = icon) { if (chevron) Chevron() }

/** Row with title, subtitle and an accent-coloured title; the trailing lambda is the click. */
@Composable
fun RowItem(title: String, subtitle: String? = null, accent: Color? = null, onClick: () -> Any?) =
    KitRow(title, subtitle, onClick, labelColor = accent ?: DC.p.text)

/** Row with an icon, title, subtitle and a trailing slot. */
@Composable
fun Item(title: String, icon: ImageVector? = null, subtitle: String? = null, trailing: (@Composable () -> Unit)? = null) =
    KitRow(title, subtitle, leading = icon?.let { { RowIconSlot(it, null, null, false) } }) { trailing?.invoke() }

/** One choice in a picker sheet. */
@Composable
fun Option(label: String, onClick: () -> Any?) = KitRow(label, onClick = onClick)

/** Row with a leading slot and a title. */
@Composable
fun DCell(title: String, leading: (@Composable () -> Unit)? = null, onClick: () -> Any?) =
    KitRow(title, onClick = onClick, leading = leading)

/** Row that shows the current value and opens a picker. */
@Composable
fun SelectValueRow(label: String, onClick: () -> Any?) = KitRow(label, onClick = onClick) { Chevron() }

/** Read-only row. */
@Composable
fun ReadRow(label: String) = KitRow(label, labelColor = DC.p.muted)

/** Row showing [value] that opens [sheet] (given a close callback) when tapped. */
@Composable
fun ButtonRow(label: String, value: String? = null, sheet: @Composable (close: () -> Unit) -> Unit) {
    var open by remember { mutableStateOf(false) }
    KitRow(label, onClick = { open = true }) {
        if (value != null) Text(value, Modifier.padding(start = 12.dp), color = DC.p.muted, fontSize = 14.sp, maxLines = 1)
        Chevron()
    }
    if (open) sheet { open = false }
}

/** Labelled text input inside a group. */
@Composable
fun TextRow(
    label: String,
    mode: TextMode = TextMode.LINE,
    value: String,
    placeholder: String? = null,
    onValueChange: (String) -> Unit,
    rows: Int = 1,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        DTextField(value, onValueChange, null, label, placeholder, singleLine = mode == TextMode.LINE,
            minLines = if (mode == TextMode.AREA) rows else 1)
    }
}

/** Label over a slider; the trailing lambda gets each new value. */
@Composable
fun SliderRow(label: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    val p = DC.p
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(label, color = p.text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        Slider(
            value, onChange, valueRange = range,
            colors = SliderDefaults.colors(thumbColor = Color.White, activeTrackColor = p.brand, inactiveTrackColor = p.interactiveMuted),
        )
    }
}

/** Square tile in a picker grid: [content] over [label], outlined when [selected]. */
@Composable
fun PickerCell(selected: Boolean, label: String, onClick: () -> Any?, content: @Composable () -> Unit) {
    val p = DC.p
    Column(
        Modifier.padding(4.dp).clip(RoundedCornerShape(12.dp)).background(p.modSubtle)
            .border(2.dp, if (selected) p.brand else Color.Transparent, RoundedCornerShape(12.dp))
            .clickable { onClick() }.padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(Modifier.size(72.dp), contentAlignment = Alignment.Center) { content() }
        Text(label, color = p.text, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Small selectable grid cell. */
@Composable
fun Cell(selected: Boolean, onClick: () -> Any?, content: @Composable () -> Unit) {
    val p = DC.p
    Box(
        Modifier.padding(3.dp).size(40.dp).clip(RoundedCornerShape(10.dp)).background(if (selected) p.selected else p.modSubtle)
            .border(2.dp, if (selected) p.brand else Color.Transparent, RoundedCornerShape(10.dp)).clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** Wrapping grid of [items], scrolling past [maxHeight]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> Grid(items: List<T>, maxHeight: Dp, cell: @Composable (T) -> Unit) {
    FlowRow(Modifier.fillMaxWidth().heightIn(max = maxHeight).verticalScroll(rememberScrollState())) { items.forEach { cell(it) } }
}

/** Plain list of [items]: lazy and filling the height, or inline when [fillMaxSize] is false. */
@Composable
fun <T> FlatList(items: List<T>, keyOf: (T) -> Any, fillMaxSize: Boolean = true, row: @Composable (T) -> Unit) {
    if (fillMaxSize) LazyColumn(Modifier.fillMaxSize()) { items(items, key = keyOf) { row(it) } }
    else Column(Modifier.fillMaxWidth()) { items.forEach { key(keyOf(it)) { row(it) } } }
}
