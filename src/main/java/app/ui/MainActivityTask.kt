package app.ui

import android.widget.TextView
import common.TargetRunnable
import databinding.HomeScreenBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import tv.teleremote.ir.ui.MainActivity

/** Coroutine bodies run for [MainActivity]; [index] selects which one runs. */
class MainActivityTask(
    val activity: MainActivity,
    val index: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (index) {
            0 -> {
                // The action button is enabled only after start() returns.
                activity.session.start()
                (activity.homeScreen.view as HomeScreenBinding).actionButton.isEnabled = true
            }
            // Each collect suspends this coroutine until its flow completes or the scope is
            // cancelled.
            1 -> activity.session.events.collect(TargetCollector(0, activity))
            2 -> {
                // refresh the visible screen every 500 ms
                while (true) {
                    when (activity.currentScreen) {
                        Screen.PAIRING -> activity.pairingScreen.updatePairing(activity.session.deviceStore.current())
                        Screen.HOME -> activity.homeScreen.updateStatus()
                        Screen.PLAYER -> activity.playerScreen.render()
                        // With no current screen nothing is refreshed, but the loop keeps polling.
                        null -> {}
                    }
                    delay(500L)
                }
            }
            3 -> {
                val session = activity.session
                // CombineTransform's last argument matches the ActivityCollector index, pairing
                // each transform with its collector.
                combine(session.connectionStateFlow, session.remoteClient.connected, CombineTransform(3, null, 0))
                    .collect(ActivityCollector(activity, 0))
            }
            4 -> {
                val session = activity.session
                combine(session.pairingClient.pairingEvents, session.pairingStateFlow, CombineTransform(3, null, 1))
                    .collect(ActivityCollector(activity, 1))
            }
            5 -> activity.session.sessionFlow.collect(TargetCollector(1, activity.homeScreen))
            6 -> {
                val session = activity.session
                combine(session.settingsFlow, session.remoteClient.connected, CombineTransform(3, null, 2))
                    .collect(ActivityCollector(activity, 2))
            }
            7 -> activity.session.pairingStateFlow.collect(ActivityCollector(activity, 3))
            8 -> activity.session.remoteClient.connected.collect(TargetCollector(2, activity.playerScreen))
            else -> {
                // After 4000 ms the label fades to transparent over 250 ms, then runs
                // TargetRunnable 11.
                delay(4000L)
                (activity.b.label as TextView).animate().alpha(0f).setDuration(250L)
                    .withEndAction(TargetRunnable(11, activity))
                    .start()
            }
        }
    }
}
