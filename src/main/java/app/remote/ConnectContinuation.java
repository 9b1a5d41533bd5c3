package app.remote;

public final class ConnectContinuation extends b3.c_2 {
   public Object result;
   public int label;
   public final FileRepository owner;

   public ConnectContinuation(FileRepository owner, b3.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object j(Object result) {
      this.result = result;
      // Stores the result and sets the top bit of label, then re-enters fetchFile with this
      // object.
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchFile(null, this);
   }
}
