package lol.dawgcord.android.ui

import android.net.Uri
import lol.dawgcord.android.data.UploadFile

/** Reads one pending attachment as an upload. */
internal fun readAttachedUpload(model: AppViewModel, uri: Uri, spoiler: Boolean): UploadFile {
    // Uses the view model's application context rather than a screen context.
    return readUpload(model.getApplication(), uri, spoiler)
}
