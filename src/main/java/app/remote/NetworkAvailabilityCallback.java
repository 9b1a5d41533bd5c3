package app.remote;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import app.core.j0_2;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
   public final Handler handler;
   public final AppContainer controller;

   public NetworkAvailabilityCallback(Handler handler, AppContainer controller) {
      super();
      this.handler = handler;
      this.controller = controller;
   }

   @Override
   public final void onAvailable(Network network) {
      Handler handler = this.handler;
      AppContainer controller = this.controller;
      j0_2 task = new j0_2(9, controller);
      handler.post(task);
   }
}
