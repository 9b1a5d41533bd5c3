package app.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import tv.teleremote.ir.data.DeviceCredential;

public final class TokenContinuation extends ContinuationImpl {
   public DeviceCredential credential;
   public Object result;
   public int label;
   public final AppContainer owner;

   public TokenContinuation(AppContainer owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Stores the result and sets the top bit of label, then re-enters validateCredential with
      // this object.
      this.label |= Integer.MIN_VALUE;
      return this.owner.validateCredential(this);
   }
}
