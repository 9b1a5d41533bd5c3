package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tv.teleremote.ir.data.DeviceCredential;

public final class StateAction implements Function0 {
   public final int index;
   public final AppContainer controller;

   public StateAction(AppContainer controller, int index) {
      this.index = index;
      this.controller = controller;
   }

   /**
    * Index 0 returns the stored token or null. Index 1 resets to pairing, and any other index
    * posts SUBTITLE_UNAVAILABLE.
    */
   @Override
   public final Object invoke() {
      switch(this.index) {
      case 0:
         DeviceCredential credential = this.controller.credentialStore.load();
         return credential != null ? credential.token : null;
      case 1:
         this.controller.resetToPairing(ErrorReason.CREDENTIAL_REVOKED);
         break;
      default:
         this.controller._disconnectEvents.tryEmit(ErrorReason.SUBTITLE_UNAVAILABLE);
      }

      return Unit.INSTANCE;
   }
}
