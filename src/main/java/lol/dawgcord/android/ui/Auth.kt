/*
 * Picks which signed-out page to show (landing, login, registration or MFA) and animates between
 * them in one full-screen box. A pending MFA ticket on the view model overrides the locally saved
 * screen, and a captcha sheet and toasts sit above whatever page is shown.
 */
package lol.dawgcord.android.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import lol.dawgcord.android.ui.theme.DC

@Composable
fun AuthScreen(vm: AppViewModel) {
    // rememberSaveable keeps the choice across configuration changes, and the child forms change
    // it through the callbacks passed below.
    var screen by rememberSaveable { mutableStateOf("landing") }
    // Back is intercepted only away from landing or during MFA; on landing the system default
    // handles it.
    val blockBack = screen != "landing" || vm.mfaTicket != null
    BackHandler(enabled = blockBack) {
        // During MFA, back cancels the ticket instead of touching screen, so the earlier page, for
        // example "login", returns once the ticket clears.
        if (vm.mfaTicket != null) vm.cancelMfa() else screen = "landing"
    }
    val shown = if (vm.mfaTicket != null) "mfa" else screen

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DC.p.surface),
        contentAlignment = Alignment.TopStart,
    ) {
        // reduce motion swaps the slide + fade layers for a plain crossfade
        AnimatedContent(
            targetState = shown,
            transitionSpec = {
                if (DC.reduceMotion) {
                    fadeIn(tween(120)) togetherWith fadeOut(tween(120))
                } else if (targetState == "landing") {
                    (slideInHorizontally { -it / 3 } + fadeIn()) togetherWith
                        (slideOutHorizontally { it } + fadeOut())
                } else {
                    (slideInHorizontally { it } + fadeIn()) togetherWith
                        (slideOutHorizontally { -it / 3 } + fadeOut())
                }
            },
            label = "auth",
        ) { target ->
            when (target) {
                "register" -> RegisterFlow(vm) { screen = "landing" }
                "login" -> LoginForm(vm) { screen = it }
                "mfa" -> MfaForm(vm)
                else -> Landing({ screen = it }, vm)
            }
        }
        // Drawn after AnimatedContent, so both overlays stack above the current page inside the
        // Box.
        CaptchaSheet(vm)
        ToastHost(vm)
    }
}
