/*
 * A stateless singleton for the opening phase of the device link, matched by identity with its one
 * INSTANCE.
 */
package app.remote;

public final class ConnectionConnecting implements ConnectionState {
   public static final ConnectionConnecting INSTANCE = new ConnectionConnecting();

   @Override
   public final String toString() {
      return "Connecting";
   }
}
