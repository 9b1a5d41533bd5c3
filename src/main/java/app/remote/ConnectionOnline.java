/*
 * A singleton state for a live device link; it has no fields, so its one INSTANCE serves
 * everywhere.
 */
package app.remote;

public final class ConnectionOnline implements ConnectionState {
   public static final ConnectionOnline INSTANCE = new ConnectionOnline();

   @Override
   public final String toString() {
      return "Online";
   }
}
