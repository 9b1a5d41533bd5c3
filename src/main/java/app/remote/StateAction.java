/*
 * No-argument callback bound to an AppContainer, with kind selecting what invoke does. It reads
 * the stored credential, resets to pairing, or emits a disconnect event.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tv.teleremote.ir.data.DeviceCredential;

public final class StateAction implements Function0 {
   public final int kind;
   public final AppContainer container;

   public StateAction(AppContainer container, int kind) {
      this.kind = kind;
      this.container = container;
   }

   /**
    * Kind 0 returns the stored token or null. Kind 1 resets to pairing, and any other kind
    * posts SUBTITLE_UNAVAILABLE.
    */
   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         DeviceCredential credential = this.container.credentialStore.load();
         // Without a stored credential this returns null rather than a token.
         return credential != null ? credential.token : null;
      case 1:
         this.container.resetToPairing(ErrorReason.CREDENTIAL_REVOKED);
         // After the reset, control leaves the switch and returns Unit like the default branch.
         break;
      default:
         this.container._disconnectEvents.tryEmit(ErrorReason.SUBTITLE_UNAVAILABLE);
      }

      return Unit.INSTANCE;
   }
}
