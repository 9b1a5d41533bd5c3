/*
 * Hands blocks from D and E to c_2.g with j, passing 6 from D and 2 from E.
 */
package x3;

import q3.m0_2;

public abstract class h_2 extends m0_2 {
    public c_2 j;

    @Override
    public final void D(z2.h_2 context, Runnable block) {
        c_2.g(this.j, block, 6);
    }

    @Override
    public final void E(z2.h_2 context, Runnable block) {
        c_2.g(this.j, block, 2);
    }
}
