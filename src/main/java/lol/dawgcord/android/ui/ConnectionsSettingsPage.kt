/*
 * Shows the user's linked accounts and runs the sign-in flow that adds new ones.
 * ConnectionsSettingsPage loads the current connections and the service types that can be
 * connected whenever the tick counter changes. The authorize job fills `connecting` with a type
 * and URL, which opens OAuthSheet. The sheet's web view hands the service's redirect to `take`;
 * when the service refuses the embedded view, the user goes to the browser instead, and the return
 * arrives as vm.pendingConnection. Both routes end in connectionCallbackJob, which receives the
 * tick so a finished link can reload the list.
 */
package lol.dawgcord.android.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Linked accounts: the services to connect, and each connection's switches and unlink. Connecting
 *  runs the service's sign-in in a web view, or in the browser when the service refuses one. */
@Composable
fun ConnectionsSettingsPage(vm: AppViewModel) {
    val p = DC.p
    val scope = rememberCoroutineScope()
    val list = remember { mutableStateListOf<JsonObject>() }
    val available = remember { mutableStateOf<List<String>>(emptyList()) }
    val busyType = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    // Incrementing this reruns the loading effect below; it is passed to the callback jobs and the
    // sheet for that purpose.
    val tick = remember { mutableStateOf(0) }
    // A service type with its sign-in URL; while it is non-null, the OAuth sheet is shown.
    val connecting = remember { mutableStateOf<Pair<String, String>?>(null) }
    LaunchedEffect(tick.value) {
        loading.value = true
        // Cancellation is rethrown so that leaving the page stops the effect instead of raising a
        // toast; other failures show a toast and leave the previous list as it was.
        runCatching { vm.connections() }.onSuccess { list.clear(); list += it }.onFailure { if (it is CancellationException) throw it; vm.toast = errorText(it) }
        // Runs whether or not the connections loaded; a null result becomes an empty list, sorted
        // alphabetically.
        available.value = ConnectionTypesCache.load(vm).orEmpty().sorted()
        loading.value = false
    }
    // Back from the browser: the deep link carries the service's code.
    LaunchedEffect(vm.pendingConnection) {
        val pc = vm.pendingConnection ?: return@LaunchedEffect
        // Cleared before the job starts, so the effect, which reruns on this change, returns early
        // instead of handling the same code twice.
        vm.pendingConnection = null
        vm.launch { connectionCallbackJob(vm, pc.type, pc.code, pc.state, tick) }
    }
    // Marks the type busy at once, before the authorize job has done anything; the trailing Unit
    // makes the lambda return Unit rather than the launched Job.
    val start = { type: String ->
        busyType.value = type
        scope.launch { connectionAuthorizeJob(vm, type, connecting, busyType) }
        Unit
    }
    Page(t("Connections"), onBack = { vm.nav.pop() }) {
        ConnectionsSettingsPageBody(p, start, list, available, busyType, loading, vm, scope, tick)
    }
    // Drawn after the page, so the sheet sits above it.
    connecting.value?.let { (type, url) -> OAuthSheet(vm, type, url, connecting, tick) }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun OAuthSheet(vm: AppViewModel, type: String, url: String, connecting: MutableState<Pair<String, String>?>, tick: MutableState<Int>) {
    val p = DC.p
    val ctx = LocalContext.current
    // These states are keyed on the URL, so a new sign-in starts with its own host, no block and
    // zero progress; the navigation client can change the host and set the block.
    val host = remember(url) { mutableStateOf(Uri.parse(url).host) }
    val blocked = remember(url) { mutableStateOf(false) }
    val progress = remember(url) { mutableFloatStateOf(0f) }
    val close = { connecting.value = null }
    // The service's redirect back to this instance ends the flow inside the app.
    val take = { uri: Uri ->
        val code = uri.getQueryParameter("code")
        val done = code != null && uri.path?.contains("/connections/") == true
        // On the view model's scope: closing the sheet ends its own scope, which would cancel the callback midway.
        if (done) { close(); vm.launch { connectionCallbackJob(vm, type, code!!, uri.getQueryParameter("state"), tick) } }
        done
    }
    DSheet(onDismiss = close) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(t("Connect %s", ConnectionIcons.name(type)), color = p.header, fontSize = 18.sp)
            host.value?.let { Text(it, color = p.muted, fontSize = 13.sp) }
            // The bar disappears once the page reports full progress.
            if (progress.floatValue < 1f) LinearProgressIndicator({ progress.floatValue }, Modifier.fillMaxWidth().padding(vertical = 6.dp), color = p.brand)
        }
        if (blocked.value) {
            Text(t("%s won't sign you in inside the app. Open it in your browser and come back when it's done.", ConnectionIcons.name(type)),
                Modifier.padding(16.dp), color = p.text, fontSize = 14.sp)
            // runCatching stops a failed launch, such as having no app for the link, from
            // crashing; the sheet closes either way.
            DButton(t("Open in Browser"), { runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }; close() },
                Modifier.fillMaxWidth().padding(16.dp))
        } else AndroidView(
            factory = { c ->
                WebView(c).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // The client receives `take` for redirects, plus the host and blocked states
                    // to update.
                    webViewClient = OAuthNavigationClient(take, c, host, blocked)
                    // Feeds the page's load progress into the bar above.
                    webChromeClient = OAuthProgressClient(progress)
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxWidth().height(520.dp),
        )
    }
}
