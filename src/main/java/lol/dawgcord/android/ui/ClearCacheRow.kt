/*
 * Shows a settings row with the cache size and, once the user confirms, empties the cache folder
 * on the IO dispatcher, re-measures it into the shared cacheSize state and posts a toast.
 */
package lol.dawgcord.android.ui

import android.content.Context

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlin.io.deleteRecursively

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import lol.dawgcord.android.i18n.t

@Composable
internal fun ClearCacheRow(vm: AppViewModel, ctx: Context, cacheSize: MutableState<Long?>) {
    SettingsRow(
        t("Clear Cache"), icon = Icons.Filled.Delete, subtitle = cacheSize.value?.let { readableSize(it) },
        onClick = remember(vm, ctx) {
            {
                vm.confirm(
                    t("Clear Cache"),
                    t("Cached pictures, videos and files are deleted from this phone. Nothing on your account changes."),
                    t("Clear")
                ) {
                    vm.launch {
                        withContext(Dispatchers.IO) {
                            // Deletes each child, not the folder itself; a null listing skips
                            // deletion, and runCatching swallows failures so the re-measure and
                            // toast still run.
                            runCatching { ctx.cacheDir.listFiles()?.forEach { it.deleteRecursively() } }
                        }
                        // Re-measure what is left; a failed measurement shows as zero
                        cacheSize.value = withContext(Dispatchers.IO) { runCatching { folderSize(ctx.cacheDir) }.getOrDefault(0L) }
                        vm.setToast(t("Cache cleared"))
                    }
                }
            }
        }
    )
}
