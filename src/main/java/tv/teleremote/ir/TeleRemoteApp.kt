/*
 * Application start-up: builds the one AppContainer that activities and tests read through
 * container, registers a default-network callback bound to the main looper and that container,
 * then launches credential validation in the container's own scope.
 */
package tv.teleremote.ir

import android.app.Application
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.remote.AppContainer
import app.remote.NetworkAvailabilityCallback
import kotlinx.coroutines.launch

/** The app's start: builds the container, reconnects when the network comes back, and checks the stored credential. */
class TeleRemoteApp : Application() {
    lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        val connectivity = getSystemService(ConnectivityManager::class.java)
        // registerDefaultNetworkCallback exists only from API 24 (N); below that, or with no
        // ConnectivityManager, no network callback is registered at all.
        if (connectivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivity.registerDefaultNetworkCallback(NetworkAvailabilityCallback(Handler(Looper.getMainLooper()), container))
        }
        container.scope.launch { container.validateCredential() }
    }
}
