/*
 * Checks a server feed for a newer release of this app, downloads the APK and hands it to the
 * platform package installer, reporting every stage through one observable state value. Control
 * runs check, then download, then install. Each step starts only from the states the one before
 * leaves, and onInstallResult closes the loop when the install receiver reports back. The manifest
 * passes through get, an optional Ed25519 check and strict parsing into a Release. The APK must
 * match size, SHA-256, package name, version code and signing certificates before it becomes
 * Ready, and it is hashed once more just before install. SharedPreferences holds the last check
 * time and the last notified version; files live under cacheDir/updates.
 */
package lol.dawgcord.android.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.R
import lol.dawgcord.android.i18n.t

import okhttp3.Request

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * The app's own update check. When `update_public_key` is set, the manifest must carry a valid
 * Ed25519 signature; the APK's SHA-256 must match the manifest, and the APK must be signed with
 * a key the installed app came from, before it is offered for install.
 */
object AppUpdater {

    /**
     * SharedPreferences file holding "checked_at" (last successful fetch, epoch ms) and
     * "notified_version" (version code last announced by notification).
     */
    private const val PREFS = "app_updates"
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms; only automatic checks are held back by it.
     */
    private const val CHECK_EVERY_MS = 12L * 60 * 60 * 1000
    /**
     * SupervisorJob keeps the scope usable after one launched coroutine fails; Dispatchers.IO
     * because network, hashing and file copying all block.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Parsed form of latest.json. apk is a bare file name used both in the download URL and as the
     * local file name; sha256 is 64 lowercase hex digits; certSha256 entries are lowercase hex
     * without colons so they compare directly with sha256Hex output; size is the exact expected
     * byte count.
     */
    data class Release(
        val versionCode: Long,
        val versionName: String,
        val apk: String,
        val sha256: String,
        val size: Long,
        val minSdk: Int,
        val certSha256: List<String>,
        val notes: String?,
    )

    /**
     * A single value drives the UI; check, download, install and onInstallResult each accept only
     * certain states as their starting point.
     */
    sealed interface State {
        data object Idle : State
        data object Checking : State
        data class UpToDate(val versionName: String) : State
        data class Available(val release: Release) : State
        data class Downloading(val release: Release, val progress: Float) : State
        data class Ready(val release: Release, val apk: File) : State
        data class NeedsInstallPermission(val release: Release, val apk: File) : State
        data class Installing(val release: Release) : State
        data class Failed(val message: String) : State
    }

    /**
     * Backed by Compose state so the UI recomposes on change; it is written from IO coroutines as
     * well as from the caller's thread.
     */
    var state: State by mutableStateOf(State.Idle)
        private set

    /**
     * Shared by check and download, so neither starts while the other's coroutine is still active;
     * install does not use it.
     */
    private var job: Job? = null

    /**
     * The configured server with /download/android appended, or a fixed default when no server is
     * set; latest.json, its .sig and the APK are all fetched beneath it.
     */
    private fun feedUrl(): String = lol.dawgcord.android.data.Instance.server?.let { "$it/download/android" } ?: "https://downloads.example/download/android"

    /**
     * A blank, undecodable or non-32-byte resource value all give null, and with null no manifest
     * signature is required (see requiresSignature and fetchRelease).
     */
    private fun publicKey(context: Context): ByteArray? =
        context.getString(R.string.update_public_key).trim().takeIf { it.isNotEmpty() }
            ?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }
            ?.takeIf { it.size == 32 }

    /** Whether the manifest has to carry a valid signature, i.e. a release key is configured. */
    fun requiresSignature(context: Context): Boolean = publicKey(context) != null

    /**
     * From API 28 the full long version code is read, otherwise the int code widened; a missing
     * versionName falls back to the code, e.g. (42, "42").
     */
    fun installedVersion(context: Context): Pair<Long, String> {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        return code to (info.versionName ?: code.toString())
    }

    /**
     * Check now, unless the last successful check was less than twelve hours ago; a manual
     * check always runs. Only ever *announces* — downloading never happens without the user asking.
     */
    fun check(context: Context, manual: Boolean) {
        // Application context, because the launched coroutine can outlive the caller's activity.
        val app = context.applicationContext
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Example: last fetch 10 h ago gives 36,000,000 < 43,200,000, so an automatic call
        // returns; on first run checked_at defaults to 0 and the check goes ahead.
        if (!manual && System.currentTimeMillis() - prefs.getLong("checked_at", 0) < CHECK_EVERY_MS)
            return
        // A check already in flight answers this call too, and so does a result the user
        // hasn't looked at yet.
        if (job?.isActive == true) return
        // An automatic check never replaces Available, Ready, Downloading, permission or
        // installing states, so a pending update isn't reset behind the user's back.
        if (!manual && state !is State.Idle && state !is State.UpToDate && state !is State.Failed) return
        job = scope.launch {
            state = State.Checking
            state = try {
                val release = fetchRelease(app)
                // Written only after the fetch returns, so a failed fetch leaves the throttle open
                // and the next automatic call retries.
                prefs.edit().putLong("checked_at", System.currentTimeMillis()).apply()
                val (installedCode, installedName) = installedVersion(app)
                when {
                    // A null release means the feed answered 404 for latest.json, treated as
                    // nothing newer.
                    release == null || release.versionCode <= installedCode ->
                        State.UpToDate(installedName)
                    release.minSdk > Build.VERSION.SDK_INT ->
                        State.Failed(t("Dawgcord %s needs a newer version of Android.", release.versionName))
                    // Refuses releases whose announced certificates share none with the installed
                    // app's; an empty list passes.
                    !signedLikeInstalled(app, release.certSha256) ->
                        State.Failed(t("Dawgcord %s is signed with a different key than this copy, so it can't be installed over it. Download it from the website instead; installing it means removing this copy and its data first.", release.versionName))
                    else -> {
                        // Each version is announced by notification once, and only by the
                        // automatic check.
                        val ready = finishedDownload(app, release)
                        // Compared against the stored code, so the same version is notified at
                        // most once however many automatic checks see it.
                        if (!manual && prefs.getLong("notified_version", 0) != release.versionCode) {
                            prefs.edit().putLong("notified_version", release.versionCode).apply()
                            UpdateNotifier.show(app, release.versionName)
                        }
                        // An APK already downloaded and fully re-verified goes straight to Ready,
                        // skipping the download step.
                        if (ready != null) State.Ready(release, ready) else State.Available(release)
                    }
                }
            } catch (e: UpdateException) {
                // UpdateException messages are already user-facing text, so they are shown as they
                // are.
                State.Failed(e.message ?: t("Couldn't check for updates"))
            } catch (e: IOException) {
                // Only a manual check blames the connection.
                State.Failed(
                    if (manual) t("Couldn't reach Dawgcord to check for updates.")
                    else t("Couldn't check for updates")
                )
            }
            // A failure nobody asked to see leaves no trace: the next call retries on its own.
            if (!manual && state is State.Failed) state = State.Idle
        }
    }

    /** One small document, same fetch for the manifest and its signature. */
    private fun get(url: String): ByteArray? {
        // no-cache asks caches on the way to revalidate, so a stale manifest isn't served after a
        // release.
        val request = Request.Builder().url(url).header("Cache-Control", "no-cache").build()
        DawgcordApp.http.newCall(request).execute().use { response ->
            if (response.code == 404) return null
            // Any other non-2xx status becomes an IOException, which check reports as a connection
            // problem rather than a bad update.
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body ?: throw IOException("empty response")
            // The manifest is small; anything over 64 KiB is refused.
            if (body.contentLength() > 64 * 1024) throw UpdateException(t("The update information is too large."))
            // contentLength() is -1 when the server sends no length, so the size is checked again
            // after the body is read.
            return body.bytes().takeIf { it.size <= 64 * 1024 }
                ?: throw UpdateException(t("The update information is too large."))
        }
    }

    /**
     * Returns null only when latest.json is missing; every malformed, oversized, unsigned or
     * foreign manifest throws UpdateException instead.
     */
    private fun fetchRelease(context: Context): Release? {
        val raw = get("${feedUrl()}/latest.json") ?: return null
        val key = publicKey(context)
        if (key != null) {
            // With a key configured, a missing .sig file (404) is itself a failure rather than a
            // skipped check.
            val signature = get("${feedUrl()}/latest.json.sig")
                ?: throw UpdateException(t("The update isn't signed."))
            // The signature covers the exact raw bytes, verified before any parsing; a malformed
            // key, Base64 or signature all end up as false through getOrDefault.
            val good = runCatching {
                val verifier = Ed25519Signer().apply {
                    init(false, Ed25519PublicKeyParameters(key, 0))
                    update(raw, 0, raw.size)
                }
                // The .sig file is Base64 text; trim drops a trailing newline, and flag 0 is
                // Base64.DEFAULT.
                verifier.verifySignature(Base64.decode(String(signature, Charsets.US_ASCII).trim(), 0))
            }.getOrDefault(false)
            if (!good) throw UpdateException(t("The update isn't signed with Dawgcord's release key, so it was ignored."))
        }
        val root = Json.parseToJsonElement(String(raw, Charsets.UTF_8)) as? JsonObject
            ?: throw UpdateException(t("The update information can't be read."))
        fun JsonObject.string(name: String) = (this[name] as? JsonPrimitive)?.contentOrNull
        // A signed manifest for another package id is still rejected.
        if (root.string("packageName") != context.packageName) {
            throw UpdateException(t("The update is for a different app."))
        }
        // Only letters, digits, dot, underscore and hyphen, ending in .apk, so the name can't
        // contain a slash and stays a single file inside the updates directory and a single URL
        // segment.
        val apk = root.string("apk")?.takeIf { it.matches(Regex("^[A-Za-z0-9._-]{1,128}\\.apk$")) }
            ?: throw UpdateException(t("The update information can't be read."))
        // Lowercased before matching, so uppercase hex is accepted and later string comparisons
        // with sha256Hex output work.
        val sha256 = root.string("sha256")?.lowercase()?.takeIf { it.matches(Regex("^[0-9a-f]{64}$")) }
            ?: throw UpdateException(t("The update information can't be read."))
        val versionCode = (root["versionCode"] as? JsonPrimitive)?.longOrNull
            ?: throw UpdateException(t("The update information can't be read."))
        return Release(
            versionCode = versionCode,
            versionName = root.string("versionName") ?: "?",
            apk = apk,
            sha256 = sha256,
            size = (root["size"] as? JsonPrimitive)?.longOrNull?.takeIf { it in 1..1_000_000_000 }
                ?: throw UpdateException(t("The update information can't be read.")),
            minSdk = (root["minSdk"] as? JsonPrimitive)?.intOrNull ?: 26,
            certSha256 = (root["certSha256"] as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.lowercase()?.replace(":", "") }
                .orEmpty(),
            notes = root.string("notes"),
        )
    }

    /**
     * Each digest byte becomes two lowercase hex digits, 64 characters in all.
     */
    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * SHA-256 of each certificate's encoded bytes; a null PackageInfo or missing signing info
     * gives an empty set.
     */
    private fun certDigests(info: PackageInfo?): Set<String> {
        // With a single signer the whole signing history counts, so a rotated key still matches.
        return if (Build.VERSION.SDK_INT >= 28) {
            val signing = info?.signingInfo ?: return emptySet()
            // With several signers only the current content signers are listed, since history is
            // only kept for a single signer.
            val signers = if (signing.hasMultipleSigners()) signing.apkContentsSigners
            else signing.signingCertificateHistory
            signers?.map { sha256Hex(it.toByteArray()) }.orEmpty().toSet()
        } else {
            @Suppress("DEPRECATION")
            info?.signatures?.map { sha256Hex(it.toByteArray()) }.orEmpty().toSet()
        }
    }

    /**
     * Must match what certDigests reads: signingInfo from API 28, the older signatures array below
     * it.
     */
    private val signatureFlags: Int
        get() = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES
                else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES

    private fun installedDigests(context: Context): Set<String> =
        certDigests(context.packageManager.getPackageInfo(context.packageName, signatureFlags))

    /**
     * Whether a release signed with the listed keys could replace the installed copy at all.
     * An empty list can't be checked ahead of time and is let through.
     */
    private fun signedLikeInstalled(context: Context, certs: List<String>): Boolean {
        if (certs.isEmpty()) return true
        // One shared certificate is enough to count as the same signer.
        return installedDigests(context).any { it in certs }
    }

    /**
     * Created on every call, so callers can use it without checking; being in the cache directory,
     * the system may clear it.
     */
    private fun updatesDir(context: Context): File =
        File(context.cacheDir, "updates").apply { mkdirs() }

    /**
     * Streams in 64 KiB chunks so a large APK is never held in memory whole.
     */
    private fun sha256File(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Checks the downloaded archive against the installed app and the announced release.
     * Returns the reason it can't be installed, or null when it can.
     */
    private fun archiveMatches(context: Context, apk: File, release: Release): String? {
        // getPackageArchiveInfo returns null when the file can't be parsed as a package.
        val info = context.packageManager.getPackageArchiveInfo(apk.path, signatureFlags)
            ?: return t("The downloaded file isn't a valid app.")
        if (info.packageName != context.packageName) return t("The downloaded file is a different app.")
        // Same long/int version code choice as installedVersion, compared to the manifest's
        // versionCode.
        val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        if (code != release.versionCode) return t("The downloaded file is a different version than announced.")
        // Point the archive's application paths at the downloaded file.
        info.applicationInfo?.apply { sourceDir = apk.path; publicSourceDir = apk.path }
        // If no certificates can be read from the archive, the signer check is skipped and the
        // archive passes.
        val downloaded = certDigests(info)
        if (downloaded.isEmpty()) return null
        return if (installedDigests(context).any { it in downloaded }) null
        else t("The downloaded app is signed with a different key, so it can't replace this one.")
    }

    /**
     * An already-downloaded release, but only if it still matches what the feed announces:
     * a leftover from the previous version must never be offered as *ready*.
     */
    private fun finishedDownload(context: Context, release: Release): File? {
        // Same path download renames the finished file to, so a finished download is found here.
        val apk = File(updatesDir(context), release.apk)
        return apk.takeIf {
            // Cheapest tests first: existence and length short-circuit before hashing, and hashing
            // before the package parse.
            it.isFile && it.length() == release.size &&
                sha256File(it) == release.sha256 &&
                archiveMatches(context, it, release) == null
        }
    }

    /**
     * Pull the update down, verify it twice over, and leave it ready to install.
     * Resumes a `.part` file shorter than the announced size; a full or larger one is fetched again.
     */
    fun download(context: Context) {
        val app = context.applicationContext
        // Downloads only start from Available; any other state makes this a no-op.
        val release = (state as? State.Available)?.release ?: return
        if (job?.isActive == true) return
        job = scope.launch {
            state = State.Downloading(release, 0f)
            val target = File(updatesDir(app), release.apk)
            // The partial sits beside the target with .part appended, so a later attempt can
            // resume it.
            val partial = File(updatesDir(app), release.apk + ".part")
            // Everything but this release's file and its partial is left over.
            updatesDir(app).listFiles()?.filter {
                it.name != target.name && it.name != partial.name
            }?.forEach { it.delete() }
            try {
                var existing = partial.takeIf { it.isFile }?.length() ?: 0L
                // A partial past the announced size is stale, not progress.
                if (existing > release.size) {
                    partial.delete()
                    existing = 0L
                }
                // Example: size 1000 with 400 bytes on disk sends "bytes=400-"; with 0 or exactly
                // 1000 bytes no Range is sent and the whole file is fetched again.
                val request = Request.Builder()
                    .url("${feedUrl()}/${release.apk}")
                    .apply { if (existing in 1 until release.size) header("Range", "bytes=$existing-") }
                    .build()
                DawgcordApp.http.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    // A server ignoring Range answers 200 with the whole file: start over
                    // instead of appending a second copy to the first.
                    val resuming = response.code == 206
                    // Only a 206 keeps the existing bytes; progress counting starts from them.
                    val start = if (resuming) existing else 0L
                    val body = response.body ?: throw IOException("empty response")
                    // Append mode only when resuming; otherwise the partial is truncated and
                    // rewritten from byte 0.
                    FileOutputStream(partial, resuming).use { out ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(64 * 1024)
                            var done = start
                            var reported = 0L
                            while (true) {
                                // Checks for coroutine cancellation before each read.
                                ensureActive()
                                val n = input.read(buffer)
                                if (n < 0) break
                                done += n
                                // Checked before writing, so the partial never grows past the
                                // announced size.
                                if (done > release.size) {
                                    throw UpdateException(t("The download is larger than announced."))
                                }
                                out.write(buffer, 0, n)
                                // Example: size 10,000,000 updates progress after more than
                                // 100,000 new bytes, roughly 1% steps, plus once on the final
                                // byte.
                                if (done - reported > release.size / 100 || done == release.size) {
                                    reported = done
                                    state = State.Downloading(release, done.toFloat() / release.size)
                                }
                            }
                        }
                    }
                }
                // A short stream keeps the partial, so the next download resumes from its length.
                if (partial.length() != release.size) {
                    throw UpdateException(t("The download stopped before it finished. Try again to continue it."))
                }
                // A complete file with the wrong hash is deleted, since resuming from it could
                // never succeed.
                if (sha256File(partial) != release.sha256) {
                    partial.delete()
                    throw UpdateException(t("The downloaded file doesn't match the signed update, so it was deleted."))
                }
                // Same package, version and signer checks as finishedDownload; a mismatch deletes
                // the file and shows the reason.
                archiveMatches(app, partial, release)?.let {
                    partial.delete()
                    throw UpdateException(it)
                }
                // Any older file under the target name is removed first so the rename can take its
                // place.
                target.delete()
                if (!partial.renameTo(target)) throw IOException("rename failed")
                state = State.Ready(release, target)
            } catch (e: UpdateException) {
                state = State.Failed(e.message ?: t("The update couldn't be downloaded."))
            } catch (e: IOException) {
                // The partial stays: the next attempt continues where this one stopped.
                state = State.Failed(t("The update couldn't be downloaded. Check your connection and try again; it continues where it stopped."))
            }
        }
    }

    /**
     * Hand the downloaded APK to the package installer, asking for the install permission
     * first if the app doesn't have it yet.
     */
    fun install(context: Context) {
        // Both Ready and a pending permission request can proceed; any other state ignores the
        // call.
        val (release, apk) = when (val s = state) {
            is State.Ready -> s.release to s.apk
            is State.NeedsInstallPermission -> s.release to s.apk
            else -> return
        }
        // Without permission the user is sent to this app's unknown-sources setting; onResume
        // resumes the install once it is granted.
        if (!context.packageManager.canRequestPackageInstalls()) {
            state = State.NeedsInstallPermission(release, apk)
            // runCatching keeps a missing settings screen from crashing; the state stays
            // NeedsInstallPermission.
            runCatching {
                context.startActivity(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }
            return
        }
        val app = context.applicationContext
        // Set before launching, so a second call finds Installing and returns at the when above.
        state = State.Installing(release)
        scope.launch {
            try {
                // Re-verified right before install.
                if (!apk.isFile || sha256File(apk) != release.sha256) {
                    // Covers a file that was removed or modified after it was marked Ready.
                    throw UpdateException(t("The downloaded file changed, so it wasn't installed. Download it again."))
                }
                val installer = app.packageManager.packageInstaller
                // setAppPackageName limits the session to this package; setSize gives the
                // installer the byte count up front.
                val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                    setAppPackageName(app.packageName)
                    setSize(apk.length())
                    if (Build.VERSION.SDK_INT >= 31) {
                        // From API 31 the installer always asks the user to confirm.
                        setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED)
                    }
                }
                val sessionId = installer.createSession(params)
                try {
                    installer.openSession(sessionId).use { session ->
                        session.openWrite("dawgcord.apk", 0, apk.length()).use { out ->
                            apk.inputStream().use { it.copyTo(out) }
                            // fsync flushes the written bytes to storage before the session is
                            // committed.
                            session.fsync(out)
                        }
                        val intent = Intent(app, UpdateInstallReceiver::class.java)
                            .setAction("lol.dawgcord.android.UPDATE_INSTALL_RESULT")
                        // Using sessionId as the request code keeps each session's PendingIntent
                        // distinct; FLAG_MUTABLE lets the installer add its status extras to the
                        // broadcast.
                        val pendingIntent = PendingIntent.getBroadcast(
                            app,
                            sessionId,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or
                                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0,
                        )
                        // The result arrives asynchronously through UpdateInstallReceiver, which
                        // calls onInstallResult.
                        session.commit(pendingIntent.intentSender)
                    }
                } catch (e: Exception) {
                    // Abandoning the session on any error leaves no half-written session behind;
                    // the error is rethrown to set Failed below.
                    runCatching { installer.abandonSession(sessionId) }
                    throw e
                }
                // Stays "Installing" until the install result is reported back.
            } catch (e: UpdateException) {
                state = State.Failed(e.message ?: t("The update couldn't be installed."))
            } catch (e: Exception) {
                state = State.Failed(t("The update couldn't be installed: %s", e.message ?: e.javaClass.simpleName))
            }
        }
    }

    /** Coming back from the permission screen: carry on where the user left us. */
    fun onResume(context: Context) {
        // Only acts when an install was waiting on the permission; otherwise returns.
        val waiting = state as? State.NeedsInstallPermission ?: return
        if (context.packageManager.canRequestPackageInstalls()) {
            // Restores Ready and retries install, which now passes the permission check.
            state = State.Ready(waiting.release, waiting.apk)
            install(context)
        }
    }

    /** The result of an install session, reported through [UpdateInstallReceiver]. */
    internal fun onInstallResult(status: Int, message: String?) {
        // Captured before state is replaced, for the aborted case below.
        val release = (state as? State.Installing)?.release
        state = when (status) {
            // The installer is showing its own prompt; returning leaves the state as Installing.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> return
            // On success the state resets to Idle.
            PackageInstaller.STATUS_SUCCESS -> State.Idle
            // The prompt is gone, the download is not.
            PackageInstaller.STATUS_FAILURE_ABORTED -> release?.let { currentDownload(it) } ?: State.Idle
            PackageInstaller.STATUS_FAILURE_BLOCKED -> State.Failed(t("Installing the update was blocked on this device."))
            PackageInstaller.STATUS_FAILURE_CONFLICT,
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE,
            -> State.Failed(t("Android refused the update because it doesn't match the installed app (%s).", message ?: status.toString()))
            PackageInstaller.STATUS_FAILURE_STORAGE -> State.Failed(t("There isn't enough storage space to install the update."))
            else -> State.Failed(t("The update couldn't be installed: %s", message ?: status.toString()))
        }
    }

    /**
     * Called without a context, so it uses DawgcordApp.instance; the file is not re-hashed here
     * because install hashes it again.
     */
    private fun currentDownload(release: Release): State {
        val apk = File(updatesDir(DawgcordApp.instance), release.apk)
        return if (apk.isFile) State.Ready(release, apk) else State.Available(release)
    }

    /**
     * Only a Failed state is cleared; every other state is left as is.
     */
    fun dismissError() {
        if (state is State.Failed) state = State.Idle
    }

    /** Delete everything downloaded and not installed. */
    suspend fun clearDownloads(context: Context) = withContext(Dispatchers.IO) {
        // Removes completed files and partials alike; state is not changed here.
        updatesDir(context).listFiles()?.forEach { it.delete() }
    }

    /**
     * Carries a translated, user-facing message, kept apart from IOException so callers can show
     * it directly instead of a generic connection message.
     */
    private class UpdateException(message: String) : Exception(message)
}
