/*
 * Abstract hooks that test a SlotOwner and supply its c_2 candidates.
 */
package app.flow;

import kotlin.coroutines.c_2;

public abstract class Selector {
    public abstract boolean accepts(SlotOwner owner);
    public abstract c_2[] candidates(SlotOwner owner);
}
