/*
 * Runs one of several coroutine bodies for the activity, chosen by index. The bodies are a
 * credential revoke, collectors that pass session flows to screens, a 500 ms refresh loop and a
 * delayed fade-out. Index 0 and the default branch finish on their own. The other branches suspend
 * until their flow completes or the scope is cancelled. Because each invocation runs only one
 * body, every body needs its own instance.
 */
package app.ui

import common.TargetRunnable
import app.databinding.HomeScreenBinding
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
                // The primary button is enabled only after revokeCredential() returns.
                activity.session.revokeCredential()
                (activity.homeScreen.view as HomeScreenBinding).primaryButton.isEnabled = true
            }
            1 -> activity.session.disconnectEvents.collect(FunctionAdapter(0, activity))
            2 -> {
                // refresh the visible screen every 500 ms
                while (true) {
                    // When currentScreen is null, nothing is refreshed, but the loop keeps
                    // polling.
                    when (activity.currentScreen) {
                        Screen.PAIRING -> activity.pairingScreen.updatePairing(activity.session.connectionTracker.now())
                        Screen.HOME -> activity.homeScreen.updateStatus()
                        Screen.PLAYER -> activity.playerScreen.render()
                        null -> {}
                    }
                    // Cancelling the scope stops this otherwise endless loop at the delay.
                    delay(500L)
                }
            }
            3 -> {
                // Each combine emits nothing until both flows have emitted once, and after that it
                // emits on every emission from either flow.
                val session = activity.session
                // ActionCoroutine's last argument matches the ActivityCollector index, pairing
                // each transform with its collector.
                combine(session.connectionState, session.mediaPlayer.state, ActionCoroutine(3, null, 0).asTransform())
                    .collect(ActivityCollector(activity, 0))
            }
            4 -> {
                val session = activity.session
                combine(session.pairingClient.status, session.deviceName, ActionCoroutine(3, null, 1).asTransform())
                    .collect(ActivityCollector(activity, 1))
            }
            5 -> activity.session.linkState.collect(FunctionAdapter(1, activity.homeScreen))
            6 -> {
                val session = activity.session
                combine(session.playlistFlow, session.mediaPlayer.state, ActionCoroutine(3, null, 2).asTransform())
                    .collect(ActivityCollector(activity, 2))
            }
            // deviceName also feeds branch 4, but here it is collected alone under collector index
            // 3, which no combine uses.
            7 -> activity.session.deviceName.collect(ActivityCollector(activity, 3))
            8 -> activity.session.mediaPlayer.state.collect(FunctionAdapter(2, activity.playerScreen))
            else -> {
                // If the scope is cancelled during this 4 s wait, the fade never starts.
                delay(4000L)
                // This fades binding.fifth to transparent over 250 ms, and the end action runs
                // only if the animation ends without being cancelled.
                activity.binding.fifth.animate().alpha(0f).setDuration(250L)
                    .withEndAction(TargetRunnable(11, activity))
                    .start()
            }
        }
    }
}

/** The Java suspend lambda as the transform that combine takes; it pairs its two values. */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
private fun <A, B> ActionCoroutine.asTransform() = this as suspend (A, B) -> Pair<A, B>
