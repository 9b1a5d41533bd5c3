/*
 * Holds the suspended state of FileRepository.fetchFile. On resumption it stores the result and
 * calls fetchFile again with itself, so fetchFile can continue from the saved label.
 */
package app.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final FileRepository owner;

   public ConnectContinuation(FileRepository owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the top bit of label before re-entering fetchFile(null, this).
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchFile(null, this);
   }
}
