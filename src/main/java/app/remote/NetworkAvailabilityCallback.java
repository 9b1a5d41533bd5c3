/*
 * Network callback that, each time a network becomes available, posts AppContainer.reconnect to
 * the given handler. The reconnect therefore runs on the handler's thread rather than on the
 * thread delivering the connectivity callback.
 */
package app.remote;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import app.ui.ReferenceAction;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
   public final Handler handler;
   public final AppContainer container;

   public NetworkAvailabilityCallback(Handler handler, AppContainer container) {
      super();
      this.handler = handler;
      this.container = container;
   }

   @Override
   public final void onAvailable(Network network) {
      Runnable task = new ReferenceAction(0, this.container, AppContainer.class, "reconnect", "reconnect()V", 0, 0, 1)::invoke;
      this.handler.post(task);
   }
}
