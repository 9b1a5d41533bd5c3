/*
 * Wraps a Runnable together with the time and blocking flag passed to i_2; run() delegates to the
 * wrapped block.
 */
package x3;

import q3.v_2;

public final class j_2 extends i_2 {
    public final Runnable j;

    public j_2(Runnable block, long time, boolean blocking) {
        super(time, blocking);
        this.j = block;
    }

    public final void run() {
        this.j.run();
    }

    /**
     * Prints the block's simple class name, v_2.d of the block, then the inherited h, and i as
     * Blocking or Non-blocking.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("Task[");
        Runnable runnable = this.j;
        sb.append(runnable.getClass().getSimpleName());
        sb.append('@');
        sb.append(v_2.d(runnable));
        sb.append(", ");
        sb.append(this.h);
        sb.append(", ");
        sb.append(this.i ? "Blocking" : "Non-blocking");
        sb.append(']');
        return sb.toString();
    }
}
