package app.remote;

import app.auth.DeviceCredential;

public final class StateAction implements i3.a_2 {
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
   public final Object h() {
      switch(this.index) {
      case 0:
         DeviceCredential credential = this.controller.credentialStore.load();
         return credential != null ? credential.token : null;
      case 1:
         this.controller.resetToPairing(ErrorReason.CREDENTIAL_REVOKED);
         break;
      default:
         this.controller.errors.post(ErrorReason.SUBTITLE_UNAVAILABLE);
      }

      return w2.g_2.a;
   }
}
