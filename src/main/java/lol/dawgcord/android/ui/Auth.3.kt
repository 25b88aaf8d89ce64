/*
 * Builds the login screen as a scrolling column whose email and password text live in two saveable
 * string states owned by the composable. The states are read and written only through the small
 * private helpers at the bottom, and the same state objects are handed to the submit,
 * password-done and forgot-password handlers. The view model supplies the error text and busy
 * flag, while onNavigate receives the route names "landing" and "register".
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// The login form lays out the header, the email and password fields, the forgot-password
// link, any login error, the log-in button and the register link.
@Composable
internal fun LoginForm(model: AppViewModel, onNavigate: (String) -> Unit) {
    val p = DC.p
    // Both fields start empty, and rememberSaveable keeps the typed text through recomposition and
    // configuration changes.
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    // verticalScroll comes before imePadding, so the whole column can scroll while it is shrunk to
    // stay above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp),
    ) {
        // The header's back action navigates to the "landing" route.
        AuthHeader(t("Welcome back!"), t("We're so excited to see you again!")) { onNavigate("landing") }
        DTextField(
            emailValue(email), { setEmail(email, it) },
            placeholder = t("Email or Username"),
            keyboardType = KeyboardType.Email, imeAction = ImeAction.Next,
        )
        Spacer(Modifier.height(16.dp))
        // The keyboard's Go action calls onPasswordDone directly, so unlike the Log In button it
        // is not gated here on both fields being non-blank.
        DTextField(
            passwordValue(password), { setPassword(password, it) },
            placeholder = t("Password"),
            isPassword = true, imeAction = ImeAction.Go,
            onImeAction = { onPasswordDone(model, email, password) },
        )
        // Only the email state is passed on, so whatever was typed in the first field is available
        // to the forgot-password handler.
        Text(
            t("Forgot your password?"),
            color = p.link, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .padding(top = 10.dp, bottom = 4.dp)
                .clickable { onForgotPassword(model, email) },
        )
        // The error line appears only while model.loginError is non-null and takes no space
        // otherwise.
        model.loginError?.let {
            Text(it, color = p.danger, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
        }
        Spacer(Modifier.height(20.dp))
        // The button is enabled only when both values contain a non-whitespace character, so an
        // email of "  " keeps it disabled, and it shows loading while model.loginBusy is true.
        DButton(
            t("Log In"),
            onClick = { onLoginClick(model, email, password) },
            modifier = Modifier.fillMaxWidth(),
            enabled = emailValue(email).isNotBlank() && passwordValue(password).isNotBlank(),
            loading = model.loginBusy,
        )
        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // The trailing space separates this text from the Register link, since the Row adds no
            // spacing between them.
            Text(t("Need an account?") + " ", color = p.muted, fontSize = 14.sp)
            Text(
                t("Register"),
                color = p.link, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { onNavigate("register") },
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * These four helpers are the only readers and writers of the field states in this file.
 */
private fun emailValue(state: MutableState<String>): String = state.value

private fun setEmail(state: MutableState<String>, value: String) { state.value = value }

private fun passwordValue(state: MutableState<String>): String = state.value

private fun setPassword(state: MutableState<String>, value: String) { state.value = value }
