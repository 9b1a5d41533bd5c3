/*
 * Carries the state of a suspended PlaybackController.loadItem call: the target item, an index and
 * the last result. Resuming it calls loadItem again.
 */
package app.model.ui;

import app.model.player.PlaylistItem;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public final PlaybackController session;
    public PlaylistItem target;
    public int index;
    public Object result;
    public int resultState;

    public SuspendContinuation(PlaybackController session, Continuation continuation) {
        super(continuation);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of resultState, then calls loadItem with a null item and this
        // continuation.
        this.resultState |= Integer.MIN_VALUE;
        return session.loadItem(null, this);
    }
}
