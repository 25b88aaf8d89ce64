/*
 * Builds three notification settings rows: one opens the app's system notification screen, one
 * asks for an exemption from battery optimization, and one sends a test push. The battery row
 * depends on a state that a lifecycle observer refreshes on each resume, so the row disappears
 * once the user grants the exemption in the system dialog and returns. The test row shares testing
 * and pushStatus with its owner: testing blocks overlapping requests and drives the spinner, and
 * pushStatus receives the message and an error flag.
 */
package lol.dawgcord.android.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlin.Pair
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/**
 * System section of the Notifications page: a link to the system notification settings, a request to
 * ignore battery optimizations (shown only while the app is still optimized, rechecked on every resume)
 * and a row that sends a test push.
 */
internal class NotificationsSystemContent(
    private val context: Context,
    private val vm: AppViewModel,
    private val pushStatus: MutableState<Pair<String, Boolean>?>,
    private val testing: MutableState<Boolean>,
    private val palette: Palette,
) {
    @Composable
    fun ColumnScope.Content() {
        val openSystemSettings = remember(this, context) {
            {
                // runCatching keeps a missing settings activity from crashing. NEW_TASK is added
                // because context need not be an Activity, and the trailing Unit makes the lambda
                // return Unit instead of the Result.
                runCatching {
                    context.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }
                Unit
            }
        }
        SettingsRow(
            t("System notification settings"), icon = Icons.Filled.Notifications, onClick = openSystemSettings
        )
        // A null PowerManager makes the check false, so the battery row is shown.
        val powerManager = context.getSystemService(PowerManager::class.java)
        val ignoringBatteryOptimization = remember {
            mutableStateOf(powerManager?.isIgnoringBatteryOptimizations(context.packageName) == true)
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        // The observer is registered again when the lifecycle owner changes and removed on
        // dispose, so it does not outlive this composition.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    ignoringBatteryOptimization.value = powerManager?.isIgnoringBatteryOptimizations(context.packageName) == true
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
        if (!ignoringBatteryOptimization.value) {
            RowDivider(16.dp)
            val requestIgnoreBatteryOptimization = remember(this, context) {
                {
                    val requested = runCatching {
                        context.startActivity(
                            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }
                    // Fall back to the general battery optimization list if the direct request can't be opened.
                    if (requested.isFailure) {
                        runCatching { context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    }
                    Unit
                }
            }
            SettingsRow(
                title = t("Allow running in the background"),
                subtitle = t("So notifications arrive on time while Dawgcord is closed."),
                icon = Icons.Filled.Notifications,
                onClick = requestIgnoreBatteryOptimization,
            )
        }
        RowDivider(16.dp)
        val sendTestPush = remember(vm) {
            {
                // Taps are ignored while a test is running, and the old status is cleared so it is
                // not shown next to the spinner.
                if (testing.value != true) {
                    testing.value = true
                    pushStatus.value = null
                    vm.launch {
                        val result = vm.rest.testPush(); val reason = result.str("reason"); val sent = result.int("sent") ?: 0
                        // The reason checks come before sent, so "unregistered" reports failure
                        // even when sent is positive. The second value flags an error: sent = 2
                        // with reason "ok" gives "Sent. " plus the translated reason and false,
                        // while sent = 0 with reason "timeout" gives "timeout. " plus "Not
                        // delivered" and true.
                        pushStatus.value = when {
                            reason == "unregistered" -> t("FCM rejected the token.") to true
                            reason == "no_target" -> t("No push target registered.") to true
                            sent > 0 -> "${t("Sent.")} ${t(reason.orEmpty())}" to false
                            else -> (reason?.takeIf { it.isNotBlank() }?.plus(". ")
                                ?: "") + t("Not delivered") to true
                        }
                        // testing is cleared only after pushStatus is set, so the spinner stops
                        // when the message is ready.
                        testing.value = false
                    }
                }
                Unit
            }
        }
        SettingsRow(
            t("Send a test notification"), icon = Icons.Filled.Info, trailing = { NotificationsPageSpinner(palette, testing) }, onClick = sendTestPush
        )
    }
}
