package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject

// Small state setters used by the login, MFA and registration forms, plus restart wrappers
// that re-run the screen composables and a helper that rethrows a throwable unchecked.

private fun updateRegisterFlowState83(state: MutableState<String>, s: String) {
    // Assigning value invalidates every composable that read this state, so they recompose. The
    // other String setters below work the same way.
    state.value = s
}

private fun updateRegisterFlowState87(state: MutableState<String>, s: String) {
    state.value = s
}

private fun updateRegisterFlowState91(state: MutableState<String>, s: String) {
    state.value = s
}

private fun updateRegisterFlowState95(state: MutableState<String>, s: String) {
    state.value = s
}

private fun updateRegisterFlowObject103(state: MutableState<JsonObject>, `object`: JsonObject) {
    // JsonObject is a read-only map. An updated object therefore has to be a new instance assigned
    // here before readers see the change.
    state.value = `object`
}

private fun updateRegisterFlowList106(state: MutableState<List<JsonObject>>, list: List<JsonObject>) {
    // The list is replaced as a whole. MutableState only notifies readers when its value is
    // assigned, so changing the current list in place would not trigger a recomposition.
    state.value = list
}

// Recomposes MFA form.
@Composable
private fun recomposeMfaForm(vm: AppViewModel) {
    MfaForm(vm)
}

// Recomposes auth header.
@Composable
private fun recomposeAuthHeader(s: String, s1: String, function: () -> Unit) {
    // Both strings are forwarded in the order they arrive, so callers must follow AuthHeader's
    // parameter order.
    AuthHeader(s, s1, function)
}

// Recomposes landing.
@Composable
private fun recomposeLanding(function: (String) -> Unit, model: AppViewModel) {
    Landing(function, model)
}

// Recomposes captcha sheet.
@Composable
private fun recomposeCaptchaSheet(vm: AppViewModel) {
    CaptchaSheet(vm)
}

// Recomposes captcha sheet again.
@Composable
private fun recomposeCaptchaSheetAgain(vm: AppViewModel) {
    CaptchaSheet(vm)
}

// Recomposes register flow.
@Composable
private fun recomposeRegisterFlow(model: AppViewModel, function: () -> Unit) {
    RegisterFlow(model, function)
}

// Recomposes login form.
@Composable
private fun recomposeLoginForm(model: AppViewModel, function: (String) -> Unit) {
    LoginForm(model, function)
}

// Rethrows the throwable as is.
private fun Throwable.rethrow(): Nothing = throw this

// Restarts the composition by recomposing auth screen.
@Composable
private fun recomposeAuthScreen(model: AppViewModel) {
    AuthScreen(model)
}

// Updates LoginFormState34 state.
private fun updateLoginFormState34(state: MutableState<String>, s: String) {
    state.value = s
}

// Updates LoginFormState30 state.
private fun updateLoginFormState30(state: MutableState<String>, s: String) {
    state.value = s
}

// Updates MfaFormState61 state.
private fun updateMfaFormState61(state: MutableState<String>, s: String) {
    state.value = s
}

// Updates MfaFormState56 state.
private fun updateMfaFormState56(state: MutableState<String>, s: String) {
    state.value = s
}

// Updates auth screen state.
private fun updateAuthScreenState(state: MutableState<String>, s: String) {
    state.value = s
}
