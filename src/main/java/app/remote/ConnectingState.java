/*
 * Connection state recording the attempt number at which DeviceLink opened a socket. Two instances
 * are equal exactly when their attempt numbers match, and toString prints "Connecting(attempt=n)".
 */
package app.remote;

public final class ConnectingState implements ConnectionState {

   public final int attempt;


   public ConnectingState(int attempt) {
      this.attempt = attempt;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ConnectingState)) {
         return false;
      } else {
         ConnectingState state = (ConnectingState)other;
         return this.attempt == state.attempt;
      }
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.attempt);
   }

   @Override
   public final String toString() {
      return "Connecting(attempt=" + this.attempt + ")";
   }
}
