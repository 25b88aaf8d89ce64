/*
 * Edits the user's display name style (font, effect and colors), either account-wide or, when a
 * server id is given, for that server membership. NameStyleScreen keeps a working NameStyle in
 * Compose state, previews it live in NameStylePreview, and opens one of three bottom sheets
 * through the `sheet` string. Each edit replaces the whole style with a modified copy. Effect
 * changes go through withEffect so the color list fits the effect's color count, and Apply trims
 * the list again before model.saveNameStyle runs; the screen pops when the save callback fires.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.NameStyle
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun NameStyleScreen(model: AppViewModel, serverId: String? = null) {
    val p = DC.p
    val me = model.me ?: return
    // With a server id, only that member's own server style counts as the starting style, so
    // `initial` decides whether Remove Style appears for this scope.
    val initial = if (serverId != null) model.member(serverId, me.id)?.nameStyle else me.nameStyle
    // Keyed on user and server, so switching either one discards unsaved edits. With no scoped
    // style, editing starts from the account style, then from a built-in default with no colors.
    var style by remember(me.id, serverId) { mutableStateOf(initial ?: me.nameStyle ?: NameStyle(11, 1, emptyList())) }
    // Which color slot the color sheet edits; the tapped swatch sets it.
    var pickColorIndex by remember { mutableStateOf(0) }
    // Names the open sheet: "color", "font", "effect", or null for none.
    var sheet by remember { mutableStateOf<String?>(null) }
    // Drives the Apply button's loading state and is reset in the save callback.
    var saving by remember { mutableStateOf(false) }
    // Number of color slots the current effect uses. It is recomputed on each recomposition, so
    // the swatch row follows effect changes.
    val cc = NameStyles.colorCount(style.effectId)

    Column(Modifier.fillMaxSize().background(p.panel)) {
        TopBar(t("Change Display Name Style"), onBack = { model.nav.pop() })
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        ) {
            NameStylePreview(model, style)
            Spacer(Modifier.height(16.dp))
            Group {
                SettingsRow(t("Font"), value = NameStyles.fontName(style.fontId), onClick = { sheet = "font" })
                SettingsRow(t("Effect"), value = NameStyles.effectName(style.effectId), onClick = { sheet = "effect" })
            }
            Spacer(Modifier.height(16.dp))
            Text(
                if (cc > 1) t("Colors") else t("Color"),
                color = p.header, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                for (i in 0 until cc) {
                    // Slots past the end of the stored list are drawn empty with a "+" so the user
                    // can fill them.
                    val c = style.colors.getOrNull(i)
                    // Infix `and` and `or` evaluate left to right, so the color is masked to its
                    // low 24 bits and then given full alpha. For example, 0x5865F2 becomes
                    // 0xFF5865F2.
                    Box(
                        modifier = Modifier.size(44.dp).clip(RoundedCornerShape(12.dp))
                            .background(if (c != null) Color(c.toLong() and 0xFFFFFF or 0xFF000000) else p.surfaceHigher)
                            .border(1.dp, p.border, RoundedCornerShape(12.dp))
                            .clickable { pickColorIndex = i; sheet = "color" },
                        contentAlignment = Alignment.Center,
                    ) { if (c == null) Text("+", color = p.muted, fontSize = 20.sp) }
                }
            }
            // Templates are offered only for multi-color effects.
            if (cc > 1) {
                Spacer(Modifier.height(14.dp))
                Text(t("Templates"), color = p.muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 8.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The 5-color effect uses prism templates. Every other multi-color effect uses
                    // gradient templates.
                    val templates = if (cc == 5) NameStyles.prismTemplates else NameStyles.gradientTemplates
                    for (tpl in templates)
                        // The tile shows only the template's first color, made opaque. Tapping
                        // replaces the whole color list, which may hold more than cc entries until
                        // Apply trims it.
                        Box(modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                            .background(Color(0xFF000000.toInt() or tpl.first()))
                            .border(1.dp, p.border, RoundedCornerShape(10.dp))
                            .clickable { style = style.copy(colors = tpl) })
                }
            }
            Spacer(Modifier.height(12.dp))
            // Replaces font, effect and colors at once with the result of NameStyles.random.
            DButton(t("Surprise Me"), onClick = { style = NameStyles.random() }, icon = Icons.Filled.Casino,
                modifier = Modifier.fillMaxWidth(), kind = ButtonKind.SECONDARY)
            // Shown only when this scope already had a style. Saving null clears it, and the
            // screen then closes.
            if (initial != null) {
                Spacer(Modifier.height(8.dp))
                DButton(t("Remove Style"), onClick = {
                    saving = true
                    model.saveNameStyle(null, serverId) { saving = false; model.nav.pop() }
                }, icon = Icons.Filled.Delete, modifier = Modifier.fillMaxWidth(), kind = ButtonKind.SECONDARY)
            }
            Spacer(Modifier.height(24.dp))
        }
        Box(Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            // Colors past the effect's count, left over from a template or an earlier effect, are
            // dropped so only the used ones are saved.
            DButton(t("Apply"), onClick = {
                saving = true
                val finalStyle = style.copy(colors = style.colors.take(NameStyles.colorCount(style.effectId)))
                model.saveNameStyle(finalStyle, serverId) { saving = false; model.nav.pop() }
            }, loading = saving, modifier = Modifier.fillMaxWidth())
        }
    }

    when (sheet) {
        "color" -> {
            // An empty slot opens with the first color, or with a fixed default if there are none.
            // onPick sizes the list to max(need, current size, slot + 1), fills gaps with the
            // picked color, sets the slot, then keeps max(need, 1) entries. For example, with a
            // two-color effect, colors [A] and B picked for slot 0, slot 1 is filled with B and
            // slot 0 is set to B, giving [B, B].
            ColorPickerSheet(
                initial = style.colors.getOrNull(pickColorIndex) ?: style.colors.firstOrNull() ?: 0x5865F2,
                onDismiss = { sheet = null },
                title = if (cc > 1) t("Color %d", pickColorIndex + 1) else t("Pick a Color"),
                onPick = { picked ->
                val need = NameStyles.colorCount(style.effectId)
                val newColors = MutableList(maxOf(need, maxOf(style.colors.size, pickColorIndex + 1))) { i ->
                    style.colors.getOrNull(i) ?: picked
                }
                newColors[pickColorIndex] = picked
                style = style.copy(colors = newColors.take(maxOf(need, 1)))
                sheet = null
            })
        }
        "font" -> PickerSheet(t("Font"), onDismiss = { sheet = null }) { close ->
            FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)) {
                for (f in NameStyles.fonts) {
                    val sel = style.fontId == f.id
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(10.dp))
                            .background(if (sel) p.brand.copy(alpha = 0.18f) else p.input)
                            .border(1.dp, if (sel) p.brand else Color.Transparent, RoundedCornerShape(10.dp))
                            .clickable { style = style.copy(fontId = f.id); close() }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    ) {
                        // Each sample keeps the current effect and colors and changes only the
                        // font, so the tile previews the real result.
                        Text("Aa", style = style.copy(fontId = f.id).applyTo(
                            TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold), p.text, 16.sp))
                    }
                }
            }
        }
        "effect" -> PickerSheet(t("Effect"), onDismiss = { sheet = null }) { close ->
            Column(Modifier.padding(horizontal = 16.dp)) {
                Group {
                    for (e in NameStyles.effects) {
                        // Selecting an effect passes through withEffect, so the color list is
                        // resized before it is stored.
                        SettingsRow(
                            e.name,
                            value = if (style.effectId == e.id) t("Selected") else null,
                            chevron = style.effectId != e.id,
                            onClick = { style = withEffect(style, e.id); close() },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the working style on the user's own name twice, on a black card: as a profile header at
 * 20sp and as a chat line at 15sp. It draws nothing if there is no current user.
 */
@Composable
private fun NameStylePreview(model: AppViewModel, style: NameStyle) {
    val p = DC.p
    val me = model.me ?: return
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color.Black).padding(14.dp),
    ) {
        UserAvatar(model, me.id, 56.dp, null, me, null, false, Color.Black)
        Spacer(Modifier.height(8.dp))
        Text(
            me.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = style.applyTo(TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold), p.header, 20.sp),
        )
        Text(me.handle, color = p.muted, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Top) {
            UserAvatar(model, me.id, 32.dp, null, me, null, false, Color.Black, false)
            Spacer(Modifier.width(8.dp))
            Column {
                Text(
                    me.displayName, maxLines = 1,
                    style = style.applyTo(TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
                        p.header, 15.sp),
                )
                Text(t("does anyone read this?"), color = p.text, fontSize = 15.sp)
            }
        }
    }
}

// Fits the color list to the number of colors the new effect uses.
internal fun withEffect(style: NameStyle, effectId: Int): NameStyle {
    val need = NameStyles.colorCount(effectId)
    // When the list is short and the count is anything other than 5 or 2, the result is a single
    // color: the first existing one, or the default.
    val colors = when {
        // With enough colors, the first `need` are kept. For example, three colors under a
        // two-color effect keep the first two.
        style.colors.size >= need -> style.colors.take(need)
        // Fills the missing tail from the first prism template, so [A, B] becomes A and B followed
        // by that template's entries from index 2 on.
        need == 5 -> style.colors + NameStyles.prismTemplates.first().drop(style.colors.size)
        need == 2 -> {
            val base = style.colors.ifEmpty { listOf(0x5865F2) }
            // Exactly one color is appended here, because the list holds zero or one entries. An
            // empty list becomes the default pair, and [A] becomes A followed by the second
            // default.
            base + listOf(0xEB459E).take(2 - style.colors.size.coerceAtLeast(1))
        }
        else -> style.colors.ifEmpty { listOf(0x5865F2) }.take(1)
    }
    return style.copy(effectId = effectId, colors = colors)
}

/**
 * Wraps DSheet with a title row. The Select button and the `close` handed to content both just
 * call onDismiss, so confirming and picking an item close the sheet the same way; edits are
 * already in the caller's state.
 */
@Composable
private fun PickerSheet(title: String, onDismiss: () -> Unit, content: @Composable (close: () -> Unit) -> Unit) {
    val p = DC.p
    DSheet(onDismiss = onDismiss) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, modifier = Modifier.weight(1f), color = p.header, fontSize = 18.sp,
                fontWeight = FontWeight.Bold)
            DButton(t("Select"), onClick = onDismiss, compact = true)
        }
        // Content receives onDismiss as its close callback, so a pick can update state and then
        // close in one click.
        content(onDismiss)
        Spacer(Modifier.height(16.dp))
    }
}
