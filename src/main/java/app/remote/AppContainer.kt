/*
 * Builds the app's shared services and connects them: an OkHttp client with timeouts, credential
 * and file stores, the media player, the device session link, and the pairing and command clients.
 * The first init block assigns every field that has no initializer. The property initializers
 * after it read deviceInfo, sessionManager and settingsStore, and the second init block hooks
 * player callbacks into the session and the settings store. At startup validateCredential picks
 * enterPaired or startPairing, while revokeCredential and resetToPairing take the paired state
 * down before pairing starts again.
 */
package app.remote

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.util.Log
import app.api.ApiError
import app.api.RemoteApi
import app.codec.StoreSerializer
import app.command.CommandClient
import app.device.DeviceInfo
import app.model.ui.PlaybackController
import app.net.ConnectionTracker
import app.pairing.PairingConnector
import app.pairing.PairingIdle
import app.pairing.PairingTask
import app.storage.PrefsHolder
import app.util.toJson
import app.util.toJsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.decodeCertificatePem
import org.json.JSONException
import org.json.JSONObject
import tv.teleremote.ir.R
import tv.teleremote.ir.TeleRemoteApp
import tv.teleremote.ir.data.CredentialStore
import tv.teleremote.ir.data.DeviceCredential
import tv.teleremote.ir.data.DiskCache
import tv.teleremote.ir.data.MediaCache
import tv.teleremote.ir.data.PlaybackStore
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection.HTTP_UNAUTHORIZED
import java.util.concurrent.TimeUnit

/** Lightweight app container that wires the app's components together. */
class AppContainer(app: TeleRemoteApp) {
    @JvmField val appContext: Context = app.applicationContext
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings, and
     * Main.immediate runs launched work on the main thread, at once when the caller is already
     * there.
     */
    @JvmField val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * One tracker instance is handed to the session link, the pairing client and the command
     * client.
     */
    @JvmField val connectionTracker: ConnectionTracker = ConnectionTracker()
    @JvmField val credentialStore: CredentialStore
    @JvmField val deviceInfo: DeviceInfo
    @JvmField val remoteApi: RemoteApi

    /** Media file cache. */
    @JvmField val mediaCache: MediaCache

    /** Playlist and subtitle file store. */
    @JvmField val settingsStore: FileRepository

    /** Media player. */
    @JvmField val mediaPlayer: PlaybackController

    /**
     * This must be assigned in the first init block, because the linkState initializer further
     * down reads its state.
     */
    @JvmField val sessionManager: DeviceLink
    @JvmField val pairingClient: PairingConnector
    @JvmField val commandClient: CommandClient

    init {
        val httpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
        // Below API 25, trust the bundled ISRG Root X1 in addition to the platform roots.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Any failure while reading or decoding the PEM is only logged, and the client keeps
            // the platform's default trust.
            try {
                val pem = appContext.resources.openRawResource(R.raw.isrg_root_x1)
                    .bufferedReader().use { it.readText() }
                // Trust covers the platform roots plus the bundled certificate, so a server
                // chaining to either one validates.
                val certificates = HandshakeCertificates.Builder()
                    .addPlatformTrustedCertificates()
                    .addTrustedCertificate(pem.decodeCertificatePem())
                    .build()
                httpClientBuilder.sslSocketFactory(certificates.sslSocketFactory(), certificates.trustManager)
            } catch (e: Exception) {
                Log.w("TeleRemote", "extra root certificate not installed", e)
            }
        }
        val httpClient = httpClientBuilder.build()

        // The credential store and the prefs holder share this one serializer.
        val serializer = StoreSerializer()
        credentialStore = CredentialStore(appContext, serializer)

        // Model string: manufacturer (unless unknown) followed by the model, without repeating it.
        val manufacturer = (Build.MANUFACTURER ?: "").trim()
            .takeUnless { it.equals("unknown", ignoreCase = true) } ?: ""
        val modelName = (Build.MODEL ?: "").trim()
        // Examples: manufacturer "samsung" with model "SM-X" gives "Samsung SM-X". Manufacturer
        // "Google" with model "google Pixel" gives "google Pixel", because the prefix check
        // ignores case. An empty model with manufacturer "unknown" gives null.
        val deviceModel: String? = when {
            modelName.isEmpty() -> manufacturer.ifEmpty { null }
            manufacturer.isEmpty() || modelName.startsWith(manufacturer, ignoreCase = true) -> modelName
            else -> manufacturer.replaceFirstChar { it.uppercase() } + " " + modelName
        }
        // The global device_name setting is read only on API 25 and up; older versions fall
        // through to the model string.
        val systemName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Settings.Global.getString(appContext.contentResolver, "device_name")
        } else {
            null
        }
        // Precedence is the trimmed, non-empty system name, then the model string, then "Android
        // TV", with the result cut to 64 characters.
        val deviceName = (systemName?.trim()?.takeIf { it.isNotEmpty() } ?: deviceModel ?: "Android TV").take(64)
        val uiModeManager = appContext.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // Either the television UI mode or the leanback feature alone is enough to report
        // "android_tv".
        val deviceType = if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        ) "android_tv" else "android"
        deviceInfo = DeviceInfo(
            deviceName = deviceName,
            deviceType = deviceType,
            model = deviceModel?.take(64),
        )

        remoteApi = RemoteApi(httpClient)
        mediaCache = MediaCache(appContext)
        settingsStore = FileRepository(
            PrefsHolder(appContext, serializer), DiskCache(appContext), remoteApi, scope,
            primary = StateAction(this, 0), fallback = StateAction(this, 1),
        )
        mediaPlayer = PlaybackController(
            context = appContext,
            dataSourceFactory = httpClient,
            cacheHolder = mediaCache,
            preferences = PlaybackStore(appContext),
            scope = scope,
            dataSourceHolder = settingsStore,
            userAgent = "TeleRemoteTV/0.2.0 (Android ${Build.VERSION.RELEASE})",
        )

        // The session link also gets this container as a back-reference, so it can call into the
        // container's state.
        sessionManager = DeviceLink(httpClient, connectionTracker, scope, this)
        pairingClient = PairingConnector(remoteApi, httpClient, connectionTracker, deviceInfo, scope,
            stateSink = credentialStore::save, resultSink = this::enterPaired)
        // ActionHandler values naming mediaPlayer's execute and sessionManager's forwardEvent are
        // passed in as the command client's action handler and sender.
        commandClient = CommandClient(connectionTracker, scope,
            actionHandler = ActionHandler(2, mediaPlayer, PlaybackController::class.java, "execute", "execute(Lapp/model/player/PlaybackEvent;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 0).asSuspend(),
            sender = ActionHandler(2, sessionManager, DeviceLink::class.java, "forwardEvent", "forwardEvent(Ljava/lang/String;Lorg/json/JSONObject;)Z", 0, 0, 1).asSender())
    }

    /** UI state. */
    private val _connectionState = MutableStateFlow<PairingStatus>(PairingState.INSTANCE)
    /**
     * Starts in the unpaired PairingState until validateCredential or enterPaired changes it.
     */
    @JvmField val connectionState: StateFlow<PairingStatus> = _connectionState
    /**
     * Property initializers and init blocks run in the order written, so this and linkState must
     * stay below the first init block, which assigns deviceInfo and sessionManager.
     */
    internal val _deviceName = MutableStateFlow(deviceInfo.deviceName)
    @JvmField val deviceName: StateFlow<String> = _deviceName
    /**
     * The buffer of 8 lets tryEmit return without suspending while collectors lag. Once the buffer
     * is full, tryEmit returns false and the reason is dropped, and with no collector at all the
     * event is not kept.
     */
    @JvmField val _disconnectEvents = MutableSharedFlow<ErrorReason>(extraBufferCapacity = 8)
    @JvmField val disconnectEvents: SharedFlow<ErrorReason> = _disconnectEvents
    @Suppress("UNCHECKED_CAST")
    @JvmField val linkState = sessionManager.state as StateFlow<ConnectionState>
    @JvmField val playlistFlow = settingsStore.currentPlaylist

    init {
        // Player callbacks
        mediaPlayer.callback = { sessionManager.forwardEvent("player.state", it.toJson()) }
        mediaPlayer.onSubtitleUnavailable = StateAction(this, 2)
        // Settings changes reported by the player are passed to the settings store.
        mediaPlayer.settingsListener = { settingsStore.updateSettings(it) }
    }

    /**
     * Returns true when no credential is stored, or when the server accepts the unpair or answers
     * 401. Any other API error or an IOException emits DISCONNECT_FAILED and returns false,
     * leaving local state untouched.
     */
    suspend fun revokeCredential(): Boolean {
        val credential = credentialStore.load() ?: return true
        try {
            remoteApi.unpairDevice(credential.token)
        } catch (e: ApiError) {
            if (e.code == HTTP_UNAUTHORIZED) {
                // token rejected; treated as forgotten below
            } else {
                _disconnectEvents.tryEmit(ErrorReason.DISCONNECT_FAILED)
                return false
            }
        } catch (e: IOException) {
            _disconnectEvents.tryEmit(ErrorReason.DISCONNECT_FAILED)
            return false
        }

        // The credential is reloaded so that a reset happens only if the token is still the one
        // just revoked. A credential saved by a new pairing during the network call is left alone.
        val current = credentialStore.load()
        if (current?.token == credential.token) {
            resetToPairing(ErrorReason.DISCONNECTED)
        }
        return true
    }

    /** At start: a stored credential enters the paired state and connects; none starts pairing. */
    suspend fun validateCredential() {
        // The load runs on the IO dispatcher because this container's scope runs on the main
        // thread.
        val credential = withContext(Dispatchers.IO) { credentialStore.load() }
        if (credential == null) startPairing() else enterPaired(credential)
    }

    /** Switches to the paired state for [credential] and connects the session. */
    fun enterPaired(credential: DeviceCredential) {
        // The pairing connection is closed before switching, so an ongoing pairing does not run
        // alongside the paired session.
        pairingClient.disconnect()
        val paired = PairedState(credential.deviceId)
        _connectionState.value = paired
        // The player is given whatever playlist the settings store holds at this moment.
        mediaPlayer.setPlaylist(settingsStore.currentPlaylist.value)
        sessionManager.deviceToken = credential.token
        // The count is zeroed before connect, so every entry into the paired state starts from
        // zero.
        sessionManager.attemptCount = 0
        sessionManager.connect()
    }

    /** Returns to the unpaired state and starts pairing. */
    fun startPairing() {
        // The order is: drop the session, mark the state unpaired, restore the device name, stop
        // any earlier pairing, set the status to idle, then launch a new PairingTask whose Job is
        // kept in connectJob.
        sessionManager.disconnect()
        _connectionState.value = PairingState.INSTANCE
        _deviceName.value = deviceInfo.deviceName
        pairingClient.disconnect()
        pairingClient.mutableStatus.value = PairingIdle
        pairingClient.connectJob = pairingClient.scope.launch { PairingTask(pairingClient, 2)() }
    }

    /** Resend unconfirmed cache deletion IDs. */
    @Throws(JSONException::class)
    fun resendPendingSubtitleConfirmations() {
        // toSet copies the stored set, because a set returned by SharedPreferences must not be
        // modified.
        val pending = (settingsStore.storage.prefs.getStringSet("pending_subtitle_confirmations", emptySet())
            ?: emptySet()).toSet()
        if (pending.isEmpty()) return
        // IDs are sent in batches of 500; for example, 1200 IDs go as 500, 500 and 200. The first
        // failed send stops the loop, and the unsent IDs stay stored for the next call.
        for (batch in pending.chunked(500)) {
            val payload = JSONObject().put("subtitle_ids", toJsonArray(batch))
            if (!sessionManager.forwardEvent("subtitle.cache.deleted", payload)) return
            val prefs = settingsStore.storage.prefs
            val editor = prefs.edit()
            // The set is re-read before the batch is removed, so IDs added since the first read
            // are kept.
            val current = prefs.getStringSet("pending_subtitle_confirmations", emptySet()) ?: emptySet()
            editor.putStringSet("pending_subtitle_confirmations", current.toSet() - batch.toSet()).apply()
        }
    }

    /** Reset to pairing mode (unpair). */
    fun resetToPairing(reason: ErrorReason) {
        // An early return when already unpaired stops a repeated reset from clearing state twice
        // or emitting a second event.
        if (_connectionState.value == PairingState.INSTANCE) return
        Log.i("TeleRemote", "resetting to pairing: $reason")
        // Disconnect session
        sessionManager.disconnect()
        // Clear command state
        commandClient.seenCommands.clear()
        // Stop media player and clear state
        mediaPlayer.stopPlayback()
        mediaPlayer.playlist = null
        mediaPlayer.playlistOrder = emptyList()
        mediaPlayer.currentItem = null
        mediaPlayer.publishState(false)
        // Clear caches
        synchronized(mediaCache) {
            mediaCache.cache?.release()
            mediaCache.cache = null
            File(mediaCache.context.cacheDir, "media").deleteRecursively()
        }
        with(settingsStore) {
            // Downloads are cancelled before the prefs and cache files they may write are cleared.
            for (job in downloads.values) job.cancel()
            downloads.clear()
            // commit clears synchronously, so the prefs are empty before pairing restarts.
            storage.prefs.edit().clear().commit()
            diskCache.directory.listFiles()?.forEach { it.delete() }
            playlistState.value = null
        }
        // Clear credential
        credentialStore.prefs.edit().clear().commit()
        // Report why pairing restarts
        _disconnectEvents.tryEmit(reason)
        // Start pairing
        startPairing()
    }
}

/**
 * Views an ActionHandler as the suspending playback-event function type that CommandClient's
 * actionHandler parameter takes.
 */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
private fun ActionHandler.asSuspend() = this as suspend (app.model.player.PlaybackEvent) -> app.model.player.ItemSelection

/**
 * Views an ActionHandler as the (String, JSONObject) -> Boolean sender type that CommandClient
 * takes.
 */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
private fun ActionHandler.asSender() = this as (String, JSONObject) -> Boolean
