package app.remote;

import app.api.ApiUrls;
import app.socket.DeviceSocket;

import org.json.JSONObject;

import q3.f1_2;
import q3.z0;

import y3.v_2;

public final class DeviceLink {

   public String deviceToken;
   public DeviceSocket socket;
   public int attemptCount;
   public long lastActivity;
   public f1_2 reconnectJob;
   public f1_2 stateJob;
   public f1_2 pendingJob;
   public final v_2 client;
   public final r4.d_2 clock;
   public final q3.s_2 scope;
   public final AppContainer controller;
   public final t3.j_2 store;
   public final t3.j_2 state;

   public DeviceLink(v_2 client, r4.d_2 clock, v3.c_2 scope, AppContainer controller) {
      this.client = client;
      this.clock = clock;
      this.scope = scope;
      this.controller = controller;
      this.store = t3.g_2.a(ConnectionConnecting.INSTANCE);
      this.state = this.store;
   }

   /**
    * Cancels and clears the state and pending jobs; reconnectJob is left to the caller.
    */
   public final void cancelJobs() {
      z0 job = this.stateJob;
      if (job != null) {
         job.v(null);
      }

      job = this.pendingJob;
      if (job != null) {
         job.v(null);
      }

      this.stateJob = null;
      this.pendingJob = null;
   }

   /**
    * Does nothing while deviceToken is null.
    */
   public final void connect() {
      try {
         String token = this.deviceToken;
         if (token != null) {
            // Any scheduled reconnect is cancelled and the old socket closed before a new one
            // opens, so the link holds one socket.
            z0 job = this.reconnectJob;
            if (job != null) {
               job.v(null);
            }

            this.cancelJobs();
            DeviceSocket current = this.socket;
            if (current != null) {
               current.close();
            }

            int attempt = this.attemptCount;
            // Connecting is published with the current attemptCount before the new socket exists.
            this.store.h(new ConnectingState(attempt));
            JSONObject payload = new JSONObject().put("device_token", token);
            String url = ApiUrls.build("/v1/ws/device");
            DeviceSocket next = new DeviceSocket(this.client, url, payload, this.clock, new s4.d_2(11, this));
            next.connect();
            this.socket = next;
         }
      } catch (Throwable thrown) {
         // Rethrows the failure unchanged, including checked exceptions.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns false when the state is not ConnectionOnline, when there is no socket, or when send
    * fails.
    */
   public final boolean forwardEvent(String event, JSONObject payload) {
      boolean forwarded;
      if (j3.i_2.a(this.store.g(), ConnectionOnline.INSTANCE)) {
         DeviceSocket current = this.socket;
         if (current != null && current.send(event, payload)) {
            forwarded = true;
            return forwarded;
         }
      }

      forwarded = false;
      return forwarded;
   }

   public final void disconnect() {
      // The token is cleared first, so a later connect() does nothing until a new token is set.
      this.deviceToken = null;
      this.cancelJobs();
      z0 job = this.reconnectJob;
      if (job != null) {
         job.v(null);
      }

      DeviceSocket current = this.socket;
      if (current != null) {
         current.close();
      }

      this.socket = null;
      // After a disconnect the state reads Connecting, not an offline value.
      this.store.h(ConnectionConnecting.INSTANCE);
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
