package app.remote;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import app.ui.ReferenceAction;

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
      Runnable task = new ReferenceAction(0, controller, AppContainer.class, "reconnect", "reconnect()V", 0, 0, 1)::invoke;
      handler.post(task);
   }
}
