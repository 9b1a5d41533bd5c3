/*
 * Pairing status for a paired device, holding its id. Equality and hash code depend only on
 * deviceId, and toString prints "Paired(deviceId=…)".
 */
package app.remote;

public final class PairedState implements PairingStatus {

   public final String deviceId;


   public PairedState(String deviceId) {
      this.deviceId = deviceId;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PairedState)) {
         return false;
      } else {
         PairedState state = (PairedState)other;
         return this.deviceId.equals(state.deviceId);
      }
   }

   @Override
   public final int hashCode() {
      return this.deviceId.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Paired(deviceId=");
      builder.append(this.deviceId);
      builder.append(")");
      return builder.toString();
   }
}
