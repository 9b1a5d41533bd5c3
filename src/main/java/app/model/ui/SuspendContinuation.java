package app.model.ui;

import app.model.player.PlaylistItem;

public final class SuspendContinuation extends b3.c_2 {
    public final PlaybackController session;
    public PlaylistItem target;
    public int index;
    public Object result;
    public int resultState;

    public SuspendContinuation(PlaybackController session, z2.c_2 continuation) {
        super(continuation);
        this.session = session;
    }

    /**
     * Stores the resumed value, sets the sign bit of resultState while keeping its other bits,
     * then re-enters loadItem with this object.
     */
    @Override
    public final Object j(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return session.loadItem(null, this);
    }
}
