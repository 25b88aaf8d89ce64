/*
 * A four-step Compose registration wizard. It collects an email, a display name, a username and
 * password with terms acceptance, and optional pride badges, then passes them all to the view
 * model as one RegisterInput. A saveable step index chooses which branch of the when renders.
 * System back and the header's back action both move one step back, or leave through onBack from
 * the first step. The server's registration config and badge list are fetched when the flow enters
 * composition; the config gates the email step, and the model's loginError and loginBusy drive
 * error text and the final button's busy state.
 */
package lol.dawgcord.android.ui

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// ==========================================================================
// Registration flow:
//   email -> name -> account (username + password) -> pride badges
// ==========================================================================

@Composable
internal fun RegisterFlow(model: AppViewModel, onBack: () -> Unit) {
    val p = DC.p
    // step indexes the steps list below and only ever takes values 0 to 3; rememberSaveable keeps
    // it and the typed fields across configuration changes.
    var step by rememberSaveable { mutableStateOf(0) }
    var email by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var acceptedTos by rememberSaveable { mutableStateOf(false) }
    // selectedPride, config and badges use plain remember, so they reset on recreation; config and
    // badges are then fetched again by the effect, but chosen badges are lost.
    val selectedPride = remember { mutableStateListOf<String>() }
    var config by remember { mutableStateOf<JsonObject?>(null) }
    var badges by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // Both calls run one after the other in the same coroutine, so badges load only after
    // registerConfig returns; until then config is null and both flags below read false.
    LaunchedEffect(Unit) {
        config = model.rest.registerConfig()
        badges = model.rest.prideBadges()
    }
    // Config values are compared as strings, so only an exact "true" makes email required; a null
    // config or missing key gives false.
    val emailRequired = config?.let { str(it, "register_email_required") } == "true"
    // Registration counts as closed if register_disabled is "true" or
    // register_allowNewRegistration is "false"; a missing key matches neither and leaves it open.
    val registerDisabled = config?.let { str(it, "register_disabled") } == "true" ||
        config?.let { str(it, "register_allowNewRegistration") } == "false"
    val steps = listOf("email", "name", "account", "pride")
    // One back routine serves the header and the system back, so both behave the same: step 2 goes
    // to 1, step 0 calls onBack.
    fun back() { if (step == 0) onBack() else step-- }
    // While this flow is composed, system back walks through the steps instead of leaving the
    // screen immediately.
    BackHandler { back() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Index 3 maps to "pride", which falls through to the else branch.
        when (steps[step]) {
            "email" -> {
                // A null subtitle hides the skip hint when the server requires an email.
                AuthHeader(t("Enter email"), if (emailRequired) null else t("You can skip this and add one later."), ::back)
                if (registerDisabled) {
                    Text(t("New registrations are currently closed on %s.", "chat.example"), color = p.danger, fontSize = 14.sp, modifier = Modifier.padding(bottom = 12.dp))
                }
                // Trimming on every change means spaces can never be typed. The keyboard action
                // repeats the button's enablement check because it bypasses that flag: with email
                // required, "a@b" advances and "ab" stays.
                DTextField(email, { email = it.trim() }, label = t("Email"), keyboardType = KeyboardType.Email, imeAction = ImeAction.Next, onImeAction = { if ((!emailRequired || email.contains('@')) && !registerDisabled) step = 1 })
                Spacer(Modifier.height(20.dp))
                // The only email check is an '@' anywhere; when email is optional, an empty value
                // passes.
                DButton(t("Next"), { step = 1 }, Modifier.fillMaxWidth(), enabled = (!emailRequired || email.contains('@')) && !registerDisabled)
            }
            "name" -> {
                AuthHeader(t("What should everyone call you?"),
                    t("This is how others see you. You can use special characters and emoji."), ::back)
                // Nothing is validated here, so an empty display name can advance.
                DTextField(name, { name = it }, label = t("Display Name"), maxLength = 32, onImeAction = { step = 2 })
                Spacer(Modifier.height(20.dp))
                DButton(t("Next"), { step = 2 }, Modifier.fillMaxWidth())
            }
            "account" -> {
                AuthHeader(t("Next, create an account"), null, ::back)
                // Username is lowercased and silently stripped of disallowed characters
                DTextField(username, { username = it.lowercase().filter { c -> c.isLetterOrDigit() || c == '_' || c == '.' }.take(32) },
                    label = t("Username"), supporting = t("Please only use numbers, letters, underscores _ , or periods."))
                Spacer(Modifier.height(16.dp))
                DTextField(password, { password = it }, label = t("Password"), password = true, supporting = t("Must be at least 8 characters long"))
                Spacer(Modifier.height(16.dp))
                // The whole row toggles the terms flag; CheckBox receives only the current value.
                Row(Modifier.fillMaxWidth().clickable { acceptedTos = !acceptedTos }, verticalAlignment = Alignment.CenterVertically) {
                    CheckBox(acceptedTos); Spacer(Modifier.width(10.dp))
                    Text(t("I have read and agree to %s's Terms of Service and Privacy Policy.", "ExampleChat"),
                        color = p.text, fontSize = 13.sp)
                }
                // loginError is read from the model, so an error from a previous attempt also
                // shows on this step.
                model.loginError?.let { Text(it, color = p.danger, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp)) }
                Spacer(Modifier.height(20.dp))
                // Length checks apply to the filtered username, so "A!" counts as 1 character and
                // keeps the button disabled; a 7-character password does too.
                DButton(t("Next"), { step = 3 }, Modifier.fillMaxWidth(),
                    enabled = username.length >= 2 && password.length >= 8 && acceptedTos)
            }
            else -> {
                AuthHeader(t("Show your pride"),
                    t("Pick flags to show as badges on your profile. This is optional and you can change it later."), ::back)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    badges.forEach { badge ->
                        val slug = str(badge, "slug") ?: return@forEach
                        // Selection toggles by slug, adding only when absent, so the list holds no
                        // duplicates.
                        val selected = slug in selectedPride
                        Column(
                            modifier = Modifier
                                .width(92.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(if (selected) p.brand.copy(alpha = 0.18f) else p.card)
                                .border(if (selected) 2.dp else 0.dp, if (selected) p.brand else Color.Transparent, RoundedCornerShape(14.dp))
                                .clickable { if (selected) selectedPride.remove(slug) else selectedPride.add(slug) }
                                .padding(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Box(contentAlignment = Alignment.TopStart) {
                                AsyncImage(model = str(badge, "icon_url"), contentDescription = null, modifier = Modifier.size(36.dp))
                                if (selected) Box(Modifier.align(Alignment.BottomEnd).size(16.dp).clip(CircleShape).background(p.brand), contentAlignment = Alignment.Center) {
                                    Icon(Icons.Filled.Check, null, tint = Color.White, modifier = Modifier.size(12.dp))
                                }
                            }
                            Spacer(Modifier.height(6.dp))
                            // Falls back to the slug when a badge has no description.
                            Text(str(badge, "description") ?: slug, color = p.text, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 2)
                        }
                    }
                }
                // This also shows while the badge list is still loading, because badges start
                // empty.
                if (badges.isEmpty()) Text(t("No flags available on this server."), color = p.muted, fontSize = 14.sp)
                model.loginError?.let { Text(it, color = p.danger, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp)) }
                Spacer(Modifier.height(20.dp))
                // Only busy state gates this button; selecting badges is optional, and email may
                // be empty when not required. toList passes a plain list rather than the state
                // list itself.
                DButton(t("Create an account"), {
                    model.doRegister(
                        RegisterInput(
                            email = email,
                            username = username,
                            password = password,
                            displayName = name,
                            prideBadges = selectedPride.toList(),
                        )
                    )
                }, Modifier.fillMaxWidth(), busy = model.loginBusy)
            }
        }
        // Bottom gap keeps the last control clear of the screen edge when scrolled to the end.
        Spacer(Modifier.height(24.dp))
    }
}
