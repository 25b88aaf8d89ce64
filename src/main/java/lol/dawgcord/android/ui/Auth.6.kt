/*
 * These helpers and the captcha sheet support account registration. The one-line accessors read or
 * write the `value` of a Compose MutableState that the caller owns, so every write is seen by any
 * composable reading that state. The step helper moves a step counter back. The submit helper
 * reads the form fields out of their states and builds the JSON body for `model.startRegister`.
 * CaptchaSheet appears while the view model has a pending captcha, loads the widget page from the
 * API server's origin, and passes the solved token back to the view model.
 */
package lol.dawgcord.android.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Reads and writes go through the shared MutableState rather than a local copy, so the step value
 * survives recomposition and the next read sees the last write.
 */
private fun registerFlowCount(state: MutableState<Int>): Int {
    return state.value
}

private fun setRegisterFlowCount(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun registerFlowEmail(state: MutableState<String>): String {
    return state.value
}

private fun registerFlowGlobalName(state: MutableState<String>): String {
    return state.value
}

private fun registerFlowUsername(state: MutableState<String>): String {
    return state.value
}

private fun registerFlowPassword(state: MutableState<String>): String {
    return state.value
}

private fun registerFlowConsent(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setRegisterFlowConsent(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun registerFlowJson(state: MutableState<JsonObject>): JsonObject {
    return state.value
}

private fun registerFlowBadges(state: MutableState<List<JsonObject>>): List<JsonObject> {
    return state.value
}

/** On the first step leaves the flow through [onClose], otherwise goes one step back. */
private fun registerFlowDecrement(onClose: () -> Unit, state: MutableState<Int>) {
    // Example: at step 2 the counter becomes 1, while at step 0 only onClose runs and the counter
    // stays 0.
    if (registerFlowCount(state) == 0) {
        onClose.invoke()
    } else {
        setRegisterFlowCount(state, registerFlowCount(state) - 1)
    }
}

private fun registerFlowSubmit(
    model: AppViewModel,
    list: SnapshotStateList<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    email: MutableState<String>,
    globalName: MutableState<String>
) {
    // Username and password are always sent, even when blank, and consent is always true. Email is
    // sent untrimmed only if it is not blank. A display name of "  Rex " is sent as "Rex", and "
    // " is left out.
    val payload = buildJsonObject {
        put("username", registerFlowUsername(username))
        put("password", registerFlowPassword(password))
        put("consent", true)
        if (!registerFlowEmail(email).isBlank()) {
            put("email", registerFlowEmail(email))
        }
        if (!registerFlowGlobalName(globalName).isBlank()) {
            put("global_name", registerFlowGlobalName(globalName).trim().toString())
        }
        // The badge array is added only when badges were picked. It keeps the list order and any
        // duplicates.
        if (!list.isEmpty()) {
            putJsonArray("pride_badges") {
                for (badge in list) {
                    add(badge)
                }
            }
        }
    }
    // This function only builds the body; startRegister makes the request.
    model.startRegister(payload)
}

/** Captcha bottom sheet: hosts the cap.js widget in a web view (the verification itself runs in the
 * page's JS) and hands the solved token back through the `Android` bridge. The widget follows the app theme. */
@Composable
internal fun CaptchaSheet(vm: AppViewModel) {
    // The sheet is composed only while a captcha is pending, so a null captchaFor draws nothing.
    if (vm.captchaFor == null) return
    val p = DC.p
    val origin = vm.endpoints.api.substringBefore("/api/")
    // This path is appended to the origin for data-cap-api-endpoint. It is used when the view
    // model supplies none.
    val capEndpoint = vm.captchaEndpoint ?: "/api/v9/auth/cap/"
    val light = p.light
    // The script and wasm URLs are absolute on the origin, and the colours are picked from the
    // light flag when the page is built.
    val html = """
        <!doctype html><html><head><meta name="viewport" content="width=device-width,initial-scale=1">
        <script>
          window.CAP_CUSTOM_WASM_URL = "$origin/api/v9/auth/cap/cap_wasm_bg.wasm";
          window.CAP_CUSTOM_HASHWX_URL = "$origin/api/v9/auth/cap/hashwx.wasm";
          window.CAP_PAKO_URL = "$origin/api/v9/auth/cap/pako.js";
        </script>
        <script src="$origin/api/v9/auth/cap/widget.js"></script>
        <style>
          html,body{margin:0;background:transparent;color:${if (light) "#000" else "#fff"};font-family:sans-serif;overflow:hidden}
          /* From the top with a margin, not centred: the sheet opens with the page still 0 tall, and centring then
             pushed the widget's top out of view, cut off and impossible to tap. */
          body{display:flex;justify-content:center;text-align:center;padding:14px 8px}
          #wrap{display:inline-block;margin:0 auto}
          cap-widget{display:block;width:max-content;margin:0 auto;--cap-background:${if (light) "#ffffff" else "#2b2d31"};--cap-color:${if (light) "#060607" else "#f2f3f5"};--cap-border-color:${if (light) "#e3e5e8" else "#3f4147"};--cap-border-radius:14px}
        </style></head><body>
        <div id="wrap"><cap-widget id="cap" data-cap-api-endpoint="$origin$capEndpoint"></cap-widget></div>
        <script>
          document.getElementById('cap').addEventListener('solve', function (e) { Android.solved(e.detail.token); });
        </script>
        </body></html>
    """.trimIndent()
    // Dismissing the sheet cancels the pending captcha through the view model.
    DSheet(onDismiss = { vm.cancelCaptcha() }) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                t("Are you human?"),
                color = p.header,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                t("Confirm you're not a robot to continue."),
                color = p.muted,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp)
            )
            // With no update lambda, the page loads only when the WebView is created, so html
            // rebuilt on later recompositions is not reloaded.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // JavaScript must be on, because the widget and the solve listener are
                        // both scripts.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        // Paint the widget onto the sheet instead of Android's white default.
                        setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        isVerticalScrollBarEnabled = false
                        isHorizontalScrollBarEnabled = false
                        overScrollMode = WebView.OVER_SCROLL_NEVER
                        // File and content access are turned off, so the page cannot read local
                        // files or content providers.
                        settings.allowFileAccess = false
                        settings.allowContentAccess = false
                        // Setting a plain WebViewClient keeps any navigation inside this WebView
                        // instead of passing it to another app.
                        webViewClient = object : WebViewClient() {}
                        // The name "Android" must match the page's `Android.solved` call, and the
                        // token it passes reaches vm.onCaptchaSolved.
                        addJavascriptInterface(CapBridge { vm.onCaptchaSolved(it) }, "Android")
                        // The base URL gives the inline page the server's origin, so its requests
                        // to the cap endpoints are same-origin.
                        loadDataWithBaseURL("$origin/", html, "text/html", "utf-8", null)
                    }
                },
                modifier = Modifier.fillMaxWidth().height(130.dp),
                onRelease = { it.destroy() },
            )
            // The gap below the widget includes the navigation bar inset, so the content stays
            // clear of the system bar.
            Spacer(Modifier.height(16.dp).navigationBarsPadding())
        }
    }
}
