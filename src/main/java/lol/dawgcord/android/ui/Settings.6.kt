/*
 * Builds three settings screens (accessibility, language and chat), each a Page whose back action
 * pops the view model's navigation stack and whose Groups hand the actual rows to helper
 * composables. The accessibility page keeps saturation and contrast as local float state and
 * passes it down for the sliders to update. The chat page shares one boolean with its gesture
 * rows, and that boolean decides whether an emoji picker sheet is shown.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// ===== Settings · Accessibility =====

@Composable
internal fun AccessibilityPage(vm: AppViewModel) {
    val p = DC.p
    // remember has no keys, so both values are read from DC only on first composition; a later
    // change in DC does not reset them while this page stays composed.
    val saturation = remember { mutableFloatStateOf(DC.saturation) }
    val contrast = remember { mutableFloatStateOf(DC.contrast) }
    Page(t("Accessibility"), { vm.nav.pop() }) {
        Group(title = t("Role Colors"), subtitle = t("Choose how a member's top role colour is shown next to what they say.")) {
            AccessibilityRoleColorRows(vm)
        }
        Group(title = t("Official Messages"), subtitle = t("Choose how the instance's own safety messages look.")) {
            AccessibilityOfficialMessageRows(vm)
        }
        Group(subtitle = t("Show the font, effect and colours people pick for their display name.")) {
            AccessibilityDisplayNameRow(vm)
        }
        Group(title = t("Contrast"), subtitle = t("Lifts muted text and lines towards the text colour.")) {
            // The content writes new values straight into this state.
            ContrastSettingsContent(vm, p, contrast)
        }
        Group(title = t("Reduced Motion"), subtitle = t("Reduces the amount and intensity of animations and moving effects across Dawgcord.")) {
            ReduceMotionSettingsContent(vm)
        }
        Group { GifAndEmojiSettingsContent(vm) }
        // These helpers return a value that is then called with the enclosing lambda's receiver,
        // unlike the rows above, which are called directly.
        Group(title = t("Stickers")) { AccessibilityPageStickerRows(vm)(this) }
        Group(title = t("You Bar"), subtitle = t("Control whether your nameplate and avatar decoration animate in the You bar.")) {
            AccessibilityPageNameplateSwitches(vm)(this)
        }
        Group(title = t("Saturation"), subtitle = t("Reduce the saturation of colors in the app, like role colors and status dots.")) {
            AccessibilityPageSaturationSlider(p, vm, saturation)(this)
        }
        // Font scaling sits outside any Group, under a plain section label.
        SectionLabel(t("Chat Font Scaling"))
        FontScaleSlider(vm)
    }
}

// ===== Settings · Language =====

@Composable
internal fun LanguagePage(vm: AppViewModel) {
    Page(t("Language"), { vm.nav.pop() }) {
        Group(title = t("Select a language"), subtitle = t("Your language is saved to your account, so Dawgcord on the web switches too.")) {
            LanguageRows(vm)
        }
    }
}

// ===== Settings · Chat (gestures / media / embeds / spoiler / emoji) =====

@Composable
internal fun ChatSettingsPage(vm: AppViewModel) {
    // The state object is kept so it can be handed to ChatSettingsSwipeSwitches, while the
    // delegated var below reads and writes the same state here.
    val pickerState = remember { mutableStateOf(false) }
    var emojiPicker by pickerState
    Page(t("Chat"), { vm.nav.pop() }) {
        Group(title = t("Gestures")) { ChatSettingsSwipeSwitches(vm, pickerState) }
        Group(title = t("Display Images, Videos, and Lolcats")) { ChatSettingsInlineMediaSwitches(vm) }
        Group(title = t("Embeds and Link Previews")) { ChatSettingsEmbedSwitch(vm) }
        Group(title = t("Show Spoiler Content")) { ChatSettingsSpoilerRadios(vm) }
        Group(title = t("Emoji")) { ChatSettingsReactionSwitch(vm) }
    }
    // The sheet is drawn after Page rather than inside a Group, so it sits over the whole page. It
    // opens only through pickerState, which ChatSettingsSwipeSwitches sets.
    if (emojiPicker) {
        DSheet({ emojiPicker = false }) {
            // Picking an emoji stores it under the local pref "doubleTapEmoji" and closes the
            // sheet in the same callback.
            ExpressionPicker(vm, null, { vm.setLocalPref("doubleTapEmoji", it); emojiPicker = false })
        }
    }
}
