/*
 * Shared constants: an empty c_2 array plus two g0_2 sentinel values built with 3 and distinct
 * labels.
 */
package app.flow;

import f2.g0_2;

import kotlin.coroutines.c_2;

public abstract class FlowConstants {
    public static final c_2[] emptyItems = new c_2[0];
    public static final g0_2 nullSentinel = new g0_2(3, "NULL");
    public static final g0_2 uninitializedSentinel = new g0_2(3, "UNINITIALIZED");
}
