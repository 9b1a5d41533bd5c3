/*
 * Pairs two values into a kotlin Pair inside a suspend lambda, and kind picks the variant. Kind 0
 * pairs a PairingStatus with a PlayerUiState, kind 1 a PairingState with a device name string, and
 * any other kind a Playlist with a PlayerUiState. invoke builds a fresh instance bound to the
 * given continuation, stores the two arguments in first and second, and runs invokeSuspend at
 * once. invokeSuspend reads them back and returns without suspending.
 */
package app.ui;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

import app.model.player.Playlist;
import app.model.ui.PlayerUiState;
import app.pairing.PairingState;
import app.remote.PairingStatus;

public final class ActionCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * invoke writes first and second before invokeSuspend runs. Their runtime types must match
     * what kind expects, or the casts in invokeSuspend throw ClassCastException.
     */
    public Object first;
    public Object second;
    public final int kind;

    /**
     * arity goes to SuspendLambda unchanged. invoke passes 3 on every path, counting the two
     * values and the continuation.
     */
    public ActionCoroutine(int arity, Continuation continuation, int kind) {
        super(arity, continuation);
        this.kind = kind;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (kind) {
            case 0: {
                PairingStatus sessionState = (PairingStatus) this.first;
                PlayerUiState playerUiState = (PlayerUiState) this.second;
                // throwOnFailure rethrows when result holds a failure. invoke passes
                // Unit.INSTANCE, so on that path it returns normally and the Pair is built.
                ResultKt.throwOnFailure(result);
                return new Pair(sessionState, playerUiState);
            }
            case 1: {
                PairingState pairingState = (PairingState) this.first;
                String deviceName = (String) this.second;
                ResultKt.throwOnFailure(result);
                return new Pair(pairingState, deviceName);
            }
            default: {
                Playlist playlist = (Playlist) this.first;
                PlayerUiState playerUiState = (PlayerUiState) this.second;
                ResultKt.throwOnFailure(result);
                return new Pair(playlist, playerUiState);
            }
        }
    }

    @Override
    public final Object invoke(Object first, Object second, Object continuation) {
        switch (kind) {
            case 0: {
                PairingStatus sessionState = (PairingStatus) first;
                PlayerUiState playerUiState = (PlayerUiState) second;
                // A new instance per call keeps the arguments of separate calls apart. invoke
                // never reads the receiver's own first and second.
                ActionCoroutine coroutine = new ActionCoroutine(3, (Continuation) continuation, 0);
                coroutine.first = sessionState;
                coroutine.second = playerUiState;
                return coroutine.invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                PairingState pairingState = (PairingState) first;
                String deviceName = (String) second;
                ActionCoroutine coroutine = new ActionCoroutine(3, (Continuation) continuation, 1);
                coroutine.first = pairingState;
                coroutine.second = deviceName;
                return coroutine.invokeSuspend(Unit.INSTANCE);
            }
            default: {
                Playlist playlist = (Playlist) first;
                PlayerUiState playerUiState = (PlayerUiState) second;
                ActionCoroutine coroutine = new ActionCoroutine(3, (Continuation) continuation, 2);
                coroutine.first = playlist;
                coroutine.second = playerUiState;
                return coroutine.invokeSuspend(Unit.INSTANCE);
            }
        }
    }
}
