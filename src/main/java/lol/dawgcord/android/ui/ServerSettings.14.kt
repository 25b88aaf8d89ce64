package lol.dawgcord.android.ui

import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.StickyNote2
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.Webhook
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import lol.dawgcord.android.i18n.t

/** Reads the text state holder. */
private fun readText(state: MutableState<String>): String = state.value

/** Reads the index state holder. */
private fun readIndex(state: MutableState<Int>): Int = state.value

/** Writes the index state holder. */
private fun writeIndex(state: MutableState<Int>, value: Int) { state.value = value }

/** Reads the primary-colour state holder. */
private fun readPrimary(state: MutableState<Int>): Int = state.value

/** Writes the primary-colour state holder. */
private fun writePrimary(state: MutableState<Int>, value: Int) { state.value = value }

/** Reads the secondary-colour state holder. */
private fun readSecondary(state: MutableState<Int>): Int = state.value

/** Writes the secondary-colour state holder. */
private fun writeSecondary(state: MutableState<Int>, value: Int) { state.value = value }

/** Reads the boolean state holder. */
private fun readEnabled(state: MutableState<Boolean>): Boolean = state.value

/** Writes the boolean state holder. */
private fun writeEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** Reads the second boolean state holder. */
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

/** Writes the second boolean state holder. */
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** Reads the nullable selection state holder. */
private fun readSelection(state: MutableState<Int?>): Int? = state.value

/** Hex form of a `0xRRGGBB` Int, as used in the tag preview query params. */
internal fun tagHex(value: Int): String = "#%06x".format(value and 0xFFFFFF)

/** CDN preview PNG URL for a candidate tag badge in the chosen colours. */
internal fun tagPreviewUrl(model: AppViewModel, primary: MutableState<Int>, secondary: MutableState<Int>, badgeId: Int, size: Int = 64): String =
    "${model.endpoints.cdn}/clan-badges/preview/$badgeId.png" +
        "?primary=${Uri.encode(tagHex(readPrimary(primary)))}" +
        "&secondary=${Uri.encode(tagHex(readSecondary(secondary)))}" +
        "&size=$size"

// ---- Audit log helpers. Human-readable summary per audit action type. ----
internal fun auditText(action: Int?): String = when (action) {
    1 -> t("updated the server")
    10 -> t("created a channel")
    11 -> t("updated a channel")
    12 -> t("deleted a channel")
    // All three codes show the same text.
    13,
    14,
    15 -> t("changed channel permissions")
    20 -> t("kicked a member")
    21 -> t("pruned members")
    22 -> t("banned a member")
    23 -> t("revoked a ban")
    24 -> t("updated a member")
    25 -> t("updated a member's roles")
    26 -> t("moved a member")
    27 -> t("disconnected a member")
    28 -> t("added an app")
    30 -> t("created a role")
    31 -> t("updated a role")
    32 -> t("deleted a role")
    40 -> t("created an invite")
    41 -> t("updated an invite")
    42 -> t("deleted an invite")
    50 -> t("created a webhook")
    51 -> t("updated a webhook")
    52 -> t("deleted a webhook")
    60 -> t("created an emoji")
    61 -> t("updated an emoji")
    62 -> t("deleted an emoji")
    72 -> t("deleted a message")
    73 -> t("deleted messages")
    74 -> t("pinned a message")
    75 -> t("unpinned a message")
    else -> t("made a change")
}

/**
 * A null action matches no branch and gets the History icon. Codes 80 to 145 get their own icons
 * here but show the generic "made a change" text in auditText.
 */
internal fun auditIcon(action: Int?): ImageVector = when (action) {
    1 -> Icons.Filled.Dns
    in 10..15 -> Icons.Filled.Tag
    20, 21, 27 -> Icons.Filled.PersonRemove
    22, 23 -> Icons.Filled.Gavel
    24, 25, 26 -> Icons.Filled.ManageAccounts
    28 -> Icons.Filled.SmartToy
    in 30..32 -> Icons.Filled.Shield
    in 40..42 -> Icons.Filled.Link
    in 50..52 -> Icons.Filled.Webhook
    in 60..62 -> Icons.Filled.EmojiEmotions
    in 72..75 -> Icons.Filled.ChatBubble
    in 80..82 -> Icons.Filled.Extension
    in 90..92 -> Icons.Filled.StickyNote2
    in 100..102 -> Icons.Filled.Event
    in 110..112 -> Icons.Filled.Forum
    in 140..145 -> Icons.Filled.Security
    else -> Icons.Filled.History
}

/**
 * The order of branches decides the colour, because several codes match more than one rule.
 */
internal fun auditColor(action: Int?): Color = when {
    // Checked first so that `action` is smart-cast to Int for the numeric comparisons below; null
    // gets grey.
    action == null -> Color(0xFF949BA4)
    // Listed before the suffix rules because 20 ends in 0 and would otherwise be coloured green as
    // a create; 27 and 73 have no suffix that would make them red.
    action in listOf(20, 21, 22, 27, 72, 73) -> Color(0xFFF23F43)
    // Revoking a ban (23) is green even though 23 fits no create suffix.
    action in listOf(23) -> Color(0xFF23A55A)
    action == 1 || action in 24..26 -> Color(0xFFF0B232)
    // Create actions end in 0, delete actions in 2.
    action >= 10 && action % 10 == 0 -> Color(0xFF23A55A)
    // For example 12, 32, 42 and 62 (deletes) are red, while 10, 30, 40 and 50 (creates) are
    // green; 28 and 31 fall through to amber.
    action >= 10 && action % 10 == 2 -> Color(0xFFF23F43)
    else -> Color(0xFFF0B232)
}
