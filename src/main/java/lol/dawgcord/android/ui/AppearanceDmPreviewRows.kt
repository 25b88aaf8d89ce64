/*
 * Shows three radio rows for DM previews; each is selected when vm.dmPreviews equals its key and
 * stores that key via setLocalPref.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.i18n.t

/**
 * The DM previews picker: All / Unread / None.
 */
@Composable
internal fun ColumnScope.AppearanceDmPreviewRows(vm: AppViewModel) {
    // A stored value matching none of the three keys leaves no row selected.
    RadioRow(t("All Messages"), vm.dmPreviews == "all", { vm.setLocalPref("dmPreviews", "all") })
    RowDivider(16.dp)
    RadioRow(t("Unread DMs only"), vm.dmPreviews == "unread", { vm.setLocalPref("dmPreviews", "unread") })
    RowDivider(16.dp)
    RadioRow(t("None"), vm.dmPreviews == "none", { vm.setLocalPref("dmPreviews", "none") })
}
