/*
 * A single shared instance, j, passes every block to e_2.k.j.d and names itself Dispatchers.IO; D
 * and E differ only in the last flag.
 */
package x3;

import q3.q_2;

public final class l_2 extends q_2 {
    public static final l_2 j = new l_2();

    @Override
    public final void D(z2.h_2 context, Runnable block) {
        e_2.k.j.d(block, true, false);
    }

    @Override
    public final void E(z2.h_2 context, Runnable block) {
        e_2.k.j.d(block, true, true);
    }

    @Override
    public final q_2 G(int parallelism) {
        v3.a_2.a(parallelism);
        // A parallelism at or above k_2.d returns this instance; a smaller one goes to the
        // superclass.
        return parallelism >= k_2.d ? this : super.G(parallelism);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
