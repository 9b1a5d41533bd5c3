/*
 * A field-free singleton state whose single INSTANCE stands for every occurrence of it.
 */
package app.remote;

public final class ConnectionReplaced implements ConnectionState {
   public static final ConnectionReplaced INSTANCE = new ConnectionReplaced();

   @Override
   public final String toString() {
      return "Replaced";
   }
}
