/*
 * Subclasses q_2, passing the continuation and context straight to it, and answers p by returning
 * l for the same throwable.
 */
package app.flow;

import v3.q_2;

import kotlin.coroutines.c_2;
import kotlin.coroutines.h_2;

public final class ExceptionGuard extends q_2 {

    public ExceptionGuard(c_2 continuation, h_2 context) {
        super(continuation, context);
    }

    @Override
    public final boolean p(Throwable th) {
        return l(th);
    }
}
