package lol.dawgcord.android.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lol.dawgcord.android.data.UploadFile

// Loads the picked file off the main thread and stores it as the option's value;
// failures are shown as a toast.
private fun attachmentInputTake(model: AppViewModel, values: CommandValues, name: String, uri: Uri) {
    model.launch {
        // Errors thrown inside the IO block land here too, so a failed read becomes a toast.
        runCatching {
            withContext(Dispatchers.IO) {
                uploadAttachment(model, uri)
            }
        }.onSuccess { file ->
            values.files[name] = file
            // The option's value holds only the file name; the file itself lives in files.
            values.set(name, "file", file.name)
        }.onFailure { e ->
            model.toast = errorText(e)
        }
    }
}

// Images and videos run the given action; any other file type opens the generic file picker.
private fun attachmentInputPick(
    file: UploadFile,
    onMedia: () -> Unit,
    launcher: ManagedActivityResultLauncher<String, *>
) {
    when {
        // A blank mime also opens the picker.
        !file.mime.startsWith("image/") && !file.mime.startsWith("video/") -> launcher.launch("*/*")
        else -> onMedia()
    }
}
