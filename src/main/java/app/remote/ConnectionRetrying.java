/*
 * Carries the retry deadline as a value. Two instances are equal exactly when retryAt matches, and
 * the hash follows the same field, so an equality check treats a new instance with the same
 * deadline as unchanged.
 */
package app.remote;

/** The socket closed; the next try is at retryAt (elapsedRealtime). */
public final class ConnectionRetrying implements ConnectionState {
   public final long retryAt;

   public ConnectionRetrying(long retryAt) {
      this.retryAt = retryAt;
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof ConnectionRetrying && ((ConnectionRetrying) other).retryAt == this.retryAt;
   }

   @Override
   public final int hashCode() {
      return Long.hashCode(this.retryAt);
   }

   @Override
   public final String toString() {
      return "Retrying(retryAt=" + this.retryAt + ")";
   }
}
