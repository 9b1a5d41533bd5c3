package app.flow;

import b3.c_2;

public final class ResumeContinuation extends c_2 {
  public int label;
  public Object result;
  public final SuspendingTask owner;

  public ResumeContinuation(SuspendingTask owner, c_2 completion) {
    super(completion);
    this.owner = owner;
  }

  // Guarda el resultado, marca la reanudación y vuelve a invocar la función suspendida.
  @Override
  public final Object j(Object result) {
    this.result = result;
    // The sign bit marks this call as a resumption, while the low bits keep the state label.
    this.label |= Integer.MIN_VALUE;
    return this.owner.execute(null, this);
  }
}
