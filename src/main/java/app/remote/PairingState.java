/*
 * Pairing status for the unpaired case, shared through INSTANCE. Any PairingState equals any
 * other, and every instance returns the same fixed hash code.
 */
package app.remote;

public final class PairingState implements PairingStatus {
   public static final PairingState INSTANCE = new PairingState();


   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof PairingState)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      return -1935519994;
   }

   @Override
   public final String toString() {
      return "Pairing";
   }
}
