/*
 * Provides the app's shared Compose controls: buttons, switches, check and radio marks, chips and
 * pill tabs, a segmented control, text and search fields, and a drop-down select. Each control
 * reads its colours from the palette DC.p during composition, so it follows theme changes without
 * holding colour state of its own. Many controls accept several alias parameters for one setting,
 * resolved with ?: chains in which the first-listed name wins. Thin wrappers such as
 * PrimaryButton, DInput and DPill only fix some arguments of DButton, DTextField or Chip, so a
 * change to those three reaches every wrapper. Values, selection and checked state come from the
 * caller; the only local state is Seg's selected index, the text field's focus flag and
 * StyledSelect's open flag.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/** Fill and ink of a button kind. */
@Composable
private fun buttonColors(kind: ButtonKind): Pair<Color, Color> {
    val p = DC.p
    // Exhaustive over ButtonKind, giving each kind a fill and an ink for text and icon; GHOST has
    // a transparent fill, so only its p.text ink shows over whatever lies behind the button.
    return when (kind) {
        ButtonKind.PRIMARY -> p.brand to Color.White
        ButtonKind.SECONDARY -> p.secondaryButton to p.secondaryButtonText
        ButtonKind.DANGER -> p.dangerButton to Color.White
        ButtonKind.SUCCESS -> p.positive to Color.White
        ButtonKind.GHOST -> Color.Transparent to p.text
    }
}

/**
 * The app button. [kind] (also [variant]/[style]) picks the colours; [loading]/[busy] swap the
 * label for a spinner and block taps; [compact]/[small]/[dense] make it shorter; the fill flags
 * stretch it to the full width.
 */
@Composable
fun DButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: ButtonKind = ButtonKind.PRIMARY,
    enabled: Boolean = true,
    loading: Boolean = false,
    busy: Boolean = false,
    icon: ImageVector? = null,
    leadingIcon: ImageVector? = null,
    leftIcon: ImageVector? = null,
    label: String? = null,
    variant: ButtonKind? = null,
    style: ButtonKind? = null,
    compact: Boolean = false,
    small: Boolean = false,
    dense: Boolean = false,
    fillWidth: Boolean = false,
    fullWidth: Boolean = false,
    fillMaxWidth: Boolean = false,
) {
    // variant beats style, and style beats kind, so DButton(kind = DANGER, variant = GHOST)
    // renders as a ghost button.
    val (bg, fg) = buttonColors(variant ?: style ?: kind)
    // Either flag shows the spinner, and the clickable below is disabled while spinning, so
    // repeated taps cannot run onClick again.
    val spin = loading || busy
    // Any of the three flags selects the 36 dp height, 10 dp corners, 12 dp padding and 14 sp text
    // in place of 44 dp, 12 dp, 16 dp and 15 sp.
    val short = compact || small || dense
    val img = icon ?: leadingIcon ?: leftIcon
    // Modifier order matters here. The width flag extends the caller's modifier. clip comes before
    // background and clickable, so both the fill and the ripple are rounded. padding comes last,
    // so it insets the content but not the tap area. Opacity drops to 0.5 only when enabled is
    // false; a loading button keeps full opacity.
    Row(
        modifier.then(if (fillWidth || fullWidth || fillMaxWidth) Modifier.fillMaxWidth() else Modifier)
            .height(if (short) 36.dp else 44.dp).clip(RoundedCornerShape(if (short) 10.dp else 12.dp)).background(bg)
            .clickable(enabled = enabled && !spin, onClick = onClick).alpha(if (enabled) 1f else 0.5f)
            .padding(horizontal = if (short) 12.dp else 16.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner replaces both icon and label and is drawn in the ink colour; the height
        // stays fixed while loading.
        if (spin) CircularProgressIndicator(Modifier.size(18.dp), color = fg, strokeWidth = 2.dp)
        else {
            // The 6 dp spacer is added only together with an icon, so a text-only button has no
            // leading gap.
            if (img != null) { Icon(img, null, Modifier.size(18.dp), tint = fg); Spacer(Modifier.width(6.dp)) }
            // label overrides text; one line with an ellipsis keeps a long label from growing the
            // fixed-height button.
            Text(label ?: text, color = fg, fontSize = if (short) 14.sp else 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Full width comes through the modifier rather than the fill flags, which has the same effect.
 */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit) = DButton(text, onClick, Modifier.fillMaxWidth())

@Composable
fun SecondaryButton(text: String, onClick: () -> Unit) = DButton(text, onClick, Modifier.fillMaxWidth(), ButtonKind.SECONDARY)

/**
 * small = true gives the shorter button, and the kind defaults to SECONDARY instead of PRIMARY.
 */
@Composable
fun MiniButton(text: String, onClick: () -> Unit, kind: ButtonKind = ButtonKind.SECONDARY) = DButton(text, onClick, kind = kind, small = true)

/** A text-only button. */
@Composable
fun DTextButton(text: String, onClick: () -> Any?, destructive: Boolean = false, height: Dp = 40.dp) {
    val p = DC.p
    // The wrapping lambda discards onClick's result, so callers may pass any function that returns
    // a value; the other icon buttons and chips use the same pattern.
    Box(Modifier.height(height).clip(RoundedCornerShape(8.dp)).clickable { onClick() }.padding(horizontal = 12.dp), contentAlignment = Alignment.Center) {
        // destructive switches the ink from the brand text colour to the danger colour; the size
        // and weight stay the same.
        Text(text, color = if (destructive) p.danger else p.brandText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Round icon button; [modifier] sets its size. */
@Composable
fun DIconButton(icon: ImageVector, onClick: () -> Any?, modifier: Modifier = Modifier.size(40.dp)) {
    // The caller's modifier comes first, so its size (40 dp by default) sets the tap target. A
    // modifier passed without a size leaves the button only as large as its 20 dp icon.
    Box(modifier.clip(CircleShape).clickable { onClick() }, contentAlignment = Alignment.Center) {
        Icon(icon, null, Modifier.size(20.dp), tint = DC.p.icon)
    }
}

/** Filled round icon button. */
@Composable
fun CircleAction(icon: ImageVector, contentDescription: String?, onClick: () -> Any?, size: Dp = 40.dp, bg: Color? = null) {
    val p = DC.p
    // background and clickable both follow clip, so the fill and the ripple share the circle.
    Box(Modifier.size(size).clip(CircleShape).background(bg ?: p.secondaryButton).clickable { onClick() }, contentAlignment = Alignment.Center) {
        // A caller-supplied fill gets white ink, while the default secondary fill gets the
        // palette's icon colour; the glyph is always half the button's size.
        Icon(icon, contentDescription, Modifier.size(size * 0.5f), tint = if (bg != null) Color.White else p.icon)
    }
}

/** Bare round icon button for top bars; the trailing lambda is the click. */
@Composable
fun RowIcon(icon: ImageVector, size: Dp = 40.dp, tint: Color = DC.p.icon, onClick: () -> Any?) {
    Box(Modifier.size(size).clip(CircleShape).clickable { onClick() }, contentAlignment = Alignment.Center) {
        // The icon stays 24 dp whatever size is, so size only changes the round tap area.
        Icon(icon, null, Modifier.size(24.dp), tint = tint)
    }
}

/** The app switch. */
@Composable
fun DSwitch(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, enabled: Boolean = true) {
    val p = DC.p
    // Borders are transparent in both states, so only the thumb and track colours tell on from
    // off. A null onCheckedChange leaves the Switch passive, driven by whatever encloses it.
    Switch(
        checked, onCheckedChange, enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White, checkedTrackColor = p.brand, checkedBorderColor = Color.Transparent,
            uncheckedThumbColor = Color.White, uncheckedTrackColor = p.interactiveMuted, uncheckedBorderColor = Color.Transparent,
        ),
    )
}

/** Square check box (display only; the row handles taps). */
@Composable
fun CheckBox(checked: Boolean) {
    val p = DC.p
    // There is no clickable here, so the enclosing row must toggle the state. When checked, the
    // border takes the brand colour and blends into the filled box.
    Box(
        Modifier.size(22.dp).clip(RoundedCornerShape(6.dp)).background(if (checked) p.brand else Color.Transparent)
            .border(2.dp, if (checked) p.brand else p.interactive, RoundedCornerShape(6.dp)),
        contentAlignment = Alignment.Center,
    ) { if (checked) Icon(Icons.Filled.Check, null, Modifier.size(16.dp), tint = Color.White) }
}

/** Radio dot; tappable when [onClick] is set. */
@Composable
fun RadioDot(on: Boolean, onClick: (() -> Any?)? = null) {
    val p = DC.p
    // clickable is attached only when onClick is set, so a display-only dot neither takes taps nor
    // shows a ripple.
    Box(
        Modifier.size(22.dp).clip(CircleShape).then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .border(2.dp, if (on) p.brand else p.interactive, CircleShape),
        contentAlignment = Alignment.Center,
    ) { if (on) Box(Modifier.size(12.dp).clip(CircleShape).background(p.brand)) }
}

/** Selectable pill with an optional icon before and after the label. */
@Composable
fun Chip(
    label: String = "",
    selected: Boolean = false,
    onClick: (() -> Any?)? = null,
    icon: ImageVector? = null,
    leadingIcon: ImageVector? = null,
    trailing: ImageVector? = null,
    modifier: Modifier = Modifier,
    onTap: (() -> Any?)? = null,
) {
    val p = DC.p
    // onClick wins over onTap; with neither set, the chip cannot be tapped.
    val click = onClick ?: onTap
    // One ink is used for icon, label and trailing icon: white on the brand fill when selected,
    // p.text otherwise.
    val fg = if (selected) Color.White else p.text
    // A 32 dp height clipped to CircleShape gives fully rounded ends.
    Row(
        modifier.height(32.dp).clip(CircleShape).background(if (selected) p.brand else p.modNormal)
            .then(if (click != null) Modifier.clickable { click() } else Modifier).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        (icon ?: leadingIcon)?.let { Icon(it, null, Modifier.size(16.dp), tint = fg); Spacer(Modifier.width(6.dp)) }
        Text(label, color = fg, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1)
        // The trailing icon mirrors the leading one, with the 6 dp gap placed on its inner side.
        trailing?.let { Spacer(Modifier.width(6.dp)); Icon(it, null, Modifier.size(16.dp), tint = fg) }
    }
}

/** Tab pill; the trailing lambda is the click. */
@Composable
fun DPill(label: String, icon: ImageVector? = null, selected: Boolean = false, onClick: () -> Any?) =
    Chip(label, selected, onClick, icon = icon)

/** Row of pill tabs. */
@Composable
fun PillTabs(tabs: List<String>, selected: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Selection is by index: only the chip at position selected is highlighted, and an
        // out-of-range index highlights none. A tap reports its index, and the highlight moves
        // only when the caller passes the new selected value.
        tabs.forEachIndexed { i, s -> Chip(s, i == selected, { onSelect(i) }) }
    }
}

/** Segmented control; [items] are label to (id to extra). [on] gets the index and id tapped. */
@Composable
fun Seg(compact: Boolean, items: List<Pair<String, Pair<String, Any?>>>, selected: Int = 0, on: (Int, String) -> Unit) {
    val p = DC.p
    // A local copy of selected lets the tapped segment highlight at once. remember(selected) drops
    // that copy and starts again from the caller's value whenever selected changes. While the
    // caller keeps passing the same value, the tapped choice persists locally.
    var sel by remember(selected) { mutableIntStateOf(selected) }
    // Each segment's weight(1f) splits the width evenly; with three items, each takes a third of
    // the row inside the 3 dp inset.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp).clip(RoundedCornerShape(10.dp)).background(p.modSubtle).padding(3.dp)) {
        // Only the id from each item's (id, extra) pair is passed to on; extra is never read here.
        items.forEachIndexed { i, (label, idExtra) ->
            Box(
                Modifier.weight(1f).height(if (compact) 30.dp else 36.dp).clip(RoundedCornerShape(8.dp))
                    .background(if (i == sel) p.surfaceHighest else Color.Transparent)
                    .clickable { sel = i; on(i, idExtra.first) },
                contentAlignment = Alignment.Center,
            ) { Text(label, color = if (i == sel) p.header else p.muted, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
        }
    }
}

/**
 * The app text field: optional [label] above, [placeholder] (or [hint]) inside, [error] or
 * [helper] below. Input past [maxLength] is cut off. [onSubmit]/[onImeAction] run on the IME
 * action.
 */
@Composable
fun DTextField(
    value: String,
    onValueChange: ((String) -> Unit)? = null,
    modifier: Modifier? = null,
    label: String? = null,
    placeholder: String? = null,
    onChange: ((String) -> Unit)? = null,
    hint: String? = null,
    placeholderEmoji: String? = null,
    maxLength: Int? = null,
    max: Int? = null,
    maxChars: Int? = null,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    isPassword: Boolean = false,
    password: Boolean = false,
    keyboardType: KeyboardType? = null,
    keyboard: KeyboardType? = null,
    imeAction: ImeAction? = null,
    onImeAction: (() -> Any?)? = null,
    onSubmit: (() -> Any?)? = null,
    enabled: Boolean = true,
    error: String? = null,
    helper: String? = null,
    supporting: String? = null,
    autoFocus: Boolean = false,
) {
    val p = DC.p
    // The first non-null of the three limits applies; when all three are null, input is not cut.
    val limit = maxLength ?: max ?: maxChars
    // With no change callback, edits are dropped, and because value comes from the caller, the
    // text stays as it was.
    val change = onValueChange ?: onChange ?: {}
    // onSubmit wins over onImeAction; either one also changes the default IME key to Done.
    val submit = onSubmit ?: onImeAction
    // Tracks focus only to colour the border; an error border still takes precedence.
    var focused by remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    // Runs once when the field enters composition; runCatching keeps a failed focus request from
    // throwing out of the effect.
    if (autoFocus) LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // The caller's modifier wraps the whole column of label, box and helper text, which is always
    // widened to full width.
    Column((modifier ?: Modifier).fillMaxWidth()) {
        if (label != null) SectionLabel(label)
        // Edits are cut with take(limit) before they reach the caller: with limit 5, pasting
        // "abcdefgh" into an empty field reports "abcde". maxOf(maxLines, minLines) keeps maxLines
        // no smaller than minLines, so minLines 3 with maxLines 1 becomes 3. onAny runs submit for
        // whichever IME action fires.
        BasicTextField(
            value, { change(if (limit != null) it.take(limit) else it) },
            Modifier.fillMaxWidth().focusRequester(focus).onFocusChanged { focused = it.isFocused },
            enabled = enabled, singleLine = singleLine, minLines = minLines, maxLines = maxOf(maxLines, minLines),
            textStyle = TextStyle(color = p.text, fontSize = 16.sp),
            cursorBrush = SolidColor(p.brand),
            visualTransformation = if (isPassword || password) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType ?: keyboard ?: if (isPassword || password) KeyboardType.Password else KeyboardType.Text,
                imeAction = imeAction ?: if (submit != null) ImeAction.Done else ImeAction.Default,
            ),
            keyboardActions = KeyboardActions(onAny = { submit?.invoke() }),
            decorationBox = { inner ->
                Box(
                    Modifier.fillMaxWidth().heightIn(min = 46.dp).clip(RoundedCornerShape(10.dp)).background(p.input)
                        .border(1.dp, if (error != null) p.borderDanger else if (focused) p.inputBorderActive else p.inputBorder, RoundedCornerShape(10.dp))
                        .padding(horizontal = 12.dp, vertical = 12.dp),
                    contentAlignment = if (singleLine) Alignment.CenterStart else Alignment.TopStart,
                ) {
                    // Joins the emoji and the text with a space: emoji "🔍" with hint "Find" gives
                    // "🔍 Find". When both are null, the result is "" and no placeholder is drawn.
                    val ph = listOfNotNull(placeholderEmoji, placeholder ?: hint).joinToString(" ")
                    // The placeholder is drawn under inner() in the same Box and shows only while
                    // value is empty, so it disappears with the first character.
                    if (value.isEmpty() && ph.isNotEmpty()) Text(ph, color = p.placeholder, fontSize = 16.sp, maxLines = if (singleLine) 1 else Int.MAX_VALUE)
                    inner()
                }
            },
        )
        (error ?: helper ?: supporting)?.let {
            // error outranks helper and supporting, and only an error is shown in red, matching
            // the red border drawn for the same condition.
            Text(it, Modifier.padding(start = 4.dp, top = 4.dp), color = if (error != null) p.danger else p.muted, fontSize = 12.sp)
        }
    }
}

/**
 * The positional arguments map to value, onValueChange, a null modifier and label.
 */
@Composable
fun DInput(value: String, onChange: (String) -> Unit, label: String? = null, maxLength: Int? = null) =
    DTextField(value, onChange, null, label, maxLength = maxLength)

/**
 * A multi-line field that starts at three lines; maxLines defaults to unlimited because singleLine
 * is false.
 */
@Composable
fun DTextarea(value: String, onChange: (String) -> Unit, label: String? = null, maxLength: Int? = null) =
    DTextField(value, onChange, null, label, maxLength = maxLength, singleLine = false, minLines = 3)

/**
 * The hint is shown inside the field as a placeholder, not above it as a label.
 */
@Composable
fun StyledInput(value: String, onChange: (String) -> Unit, hint: String? = null) = DTextField(value, onChange, placeholder = hint)

/** Search glyph. */
@Composable
fun SearchGlyph(p: Palette) = Icon(Icons.Filled.Search, t("Search"), tint = p.icon)

/** Rounded search box with a clear button. */
@Composable
fun SearchField(
    value: String,
    onChange: ((String) -> Unit)? = null,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    onValueChange: ((String) -> Unit)? = null,
    autoFocus: Boolean = false,
) {
    val p = DC.p
    // onChange wins over onValueChange; with neither set, typing and the clear button have no
    // effect.
    val change = onChange ?: onValueChange ?: {}
    val focus = remember { FocusRequester() }
    if (autoFocus) LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // Unlike DTextField, this field has no length limit, focus border or submit callback; it only
    // sets the Search IME key.
    BasicTextField(
        value, change, modifier.fillMaxWidth().focusRequester(focus), singleLine = true,
        textStyle = TextStyle(color = p.text, fontSize = 15.sp), cursorBrush = SolidColor(p.brand),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        decorationBox = { inner ->
            Row(
                Modifier.fillMaxWidth().height(40.dp).clip(RoundedCornerShape(10.dp)).background(p.input).padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = p.iconMuted)
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the text all the width between the glyph and the clear button;
                // the placeholder sits under the input and shows only while it is empty.
                Box(Modifier.weight(1f)) {
                    if (value.isEmpty()) Text(placeholder, color = p.placeholder, fontSize = 15.sp, maxLines = 1)
                    inner()
                }
                // The clear button appears only when there is text and reports "" through the same
                // change callback, so it empties the field only if the caller updates value.
                if (value.isNotEmpty()) Icon(Icons.Filled.Close, t("Clear"), Modifier.size(18.dp).clip(CircleShape).clickable { change("") }, tint = p.iconMuted)
            }
        },
    )
}

/** Drop-down picker showing the label of [value] among [options]. */
@Composable
fun <T> StyledSelect(value: T, options: List<Pair<T, String>>, onChange: (T) -> Unit) {
    val p = DC.p
    // Local to this picker; it is set by tapping the row and cleared by dismissing the menu or
    // choosing an item.
    var open by remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier.clip(RoundedCornerShape(8.dp)).background(p.input).clickable { open = true }.padding(start = 10.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label is found by equality on the option value. A value missing from options
            // shows an empty label, and with duplicate values the first label wins.
            Text(options.firstOrNull { it.first == value }?.second ?: "", color = p.text, fontSize = 14.sp)
            Icon(Icons.Filled.ArrowDropDown, null, tint = p.iconMuted)
        }
        // The menu is anchored to the enclosing Box; dismissing it, for example by tapping
        // outside, only closes it.
        DropdownMenu(open, { open = false }) {
            // Closes the menu first, then reports the chosen value, even if it equals the current
            // one.
            options.forEach { (v, l) -> DropdownMenuItem({ Text(l) }, { open = false; onChange(v) }) }
        }
    }
}
