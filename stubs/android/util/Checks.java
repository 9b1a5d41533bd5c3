// Stand-in for media3's Assertions.checkState.
package util;

public final class Checks {
   /**
    * Always checks, unlike media3's checkState, which skips the check when ASSERTIONS_ENABLED is
    * false.
    */
   public static void checkState(boolean expression) {
      if (!expression) {
         throw new IllegalStateException();
      }
   }
}
