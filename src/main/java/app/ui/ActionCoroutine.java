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

/**
 * A suspend lambda that pairs two values into a Pair. Kind 0 pairs session state with player UI
 * state, 1 pairing state with a String, and any other kind a playlist with player UI state.
 */
public final class ActionCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public Object input;
    public Object extra;
    public final int kind;

    public ActionCoroutine(int arity, Continuation continuation, int kind) {
        super(arity, continuation);
        this.kind = kind;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (kind) {
            case 0: {
                PairingStatus sessionState = (PairingStatus) this.input;
                PlayerUiState playerUiState = (PlayerUiState) this.extra;
                ResultKt.throwOnFailure(obj);
                return new Pair(sessionState, playerUiState);
            }
            case 1: {
                PairingState pairingState = (PairingState) this.input;
                String str = (String) this.extra;
                ResultKt.throwOnFailure(obj);
                return new Pair(pairingState, str);
            }
            default: {
                Playlist playlist = (Playlist) this.input;
                PlayerUiState playerUiState = (PlayerUiState) this.extra;
                ResultKt.throwOnFailure(obj);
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
                ActionCoroutine coroutine = new ActionCoroutine(3, (Continuation) continuation, 0);
                coroutine.input = sessionState;
                coroutine.extra = playerUiState;
                return coroutine.invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                PairingState pairingState = (PairingState) first;
                String str = (String) second;
                ActionCoroutine coroutine = new ActionCoroutine(3, (Continuation) continuation, 1);
                coroutine.input = pairingState;
                coroutine.extra = str;
                return coroutine.invokeSuspend(Unit.INSTANCE);
            }
            default: {
                Playlist playlist = (Playlist) first;
                PlayerUiState playerUiState = (PlayerUiState) second;
                ActionCoroutine coroutine = new ActionCoroutine(3, (Continuation) continuation, 2);
                coroutine.input = playlist;
                coroutine.extra = playerUiState;
                return coroutine.invokeSuspend(Unit.INSTANCE);
            }
        }
    }
}
