package app.remote;

import app.auth.DeviceCredential;

public final class TokenContinuation extends b3.c_2 {
   public DeviceCredential token;
   public Object input;
   public int label;
   public final AppContainer owner;

   public TokenContinuation(AppContainer owner, b3.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object j(Object input) {
      this.input = input;
      // Stores the input and sets the top bit of label, then re-enters validateCredential with
      // this object.
      this.label |= Integer.MIN_VALUE;
      return this.owner.validateCredential(this);
   }
}
