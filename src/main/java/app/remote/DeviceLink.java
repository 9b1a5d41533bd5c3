/*
 * Keeps one device socket open for the stored token and publishes the connection state through a
 * state flow. connect replaces any previous socket and publishes ConnectingState with the attempt
 * count. onSocketClosed reacts only to the current socket and either stops, resets pairing or
 * schedules a delayed reconnect. forwardEvent sends only while the state is ConnectionOnline. The
 * socket, the three jobs and the attempt counter are shared by these methods, and disconnect
 * clears all of them.
 */
package app.remote;

import android.os.SystemClock;

import app.api.ApiUrls;
import app.core.Backoff;
import app.net.ConnectionTracker;
import app.socket.DeviceSocket;

import device.PairingDialog;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public final class DeviceLink {

   /**
    * While null, connect returns without doing anything; disconnect sets it to null.
    */
   public String deviceToken;
   public DeviceSocket socket;
   /**
    * onSocketClosed reads this for the backoff delay and then increments it; connect reports its
    * current value in ConnectingState.
    */
   public int attemptCount;
   public long lastActivity;
   public Job reconnectJob;
   public Job heartbeatJob;
   public Job watchdogJob;
   public final OkHttpClient client;
   public final ConnectionTracker clock;
   public final CoroutineScope scope;
   public final AppContainer container;
   public final MutableStateFlow mutableState;
   /**
    * The same flow object as mutableState, starting at ConnectionConnecting.
    */
   public final MutableStateFlow state;

   public DeviceLink(OkHttpClient client, ConnectionTracker clock, CoroutineScope scope, AppContainer container) {
      this.client = client;
      this.clock = clock;
      this.scope = scope;
      this.container = container;
      this.mutableState = StateFlowKt.MutableStateFlow(ConnectionConnecting.INSTANCE);
      this.state = this.mutableState;
   }

   /**
    * Cancels only the heartbeat and watchdog jobs; reconnectJob is cancelled separately by connect
    * and disconnect.
    */
   public final void cancelJobs() {
      Job job = this.heartbeatJob;
      if (job != null) {
         job.cancel(null);
      }

      job = this.watchdogJob;
      if (job != null) {
         job.cancel(null);
      }

      this.heartbeatJob = null;
      this.watchdogJob = null;
   }

   public final void connect() {
      try {
         String token = this.deviceToken;
         if (token != null) {
            // Cancelling a pending retry first keeps its completion from starting a second connect
            // after this one.
            Job job = this.reconnectJob;
            if (job != null) {
               job.cancel(null);
            }

            this.cancelJobs();
            DeviceSocket current = this.socket;
            if (current != null) {
               current.close();
            }

            int attempt = this.attemptCount;
            this.mutableState.setValue(new ConnectingState(attempt));
            JSONObject payload = new JSONObject().put("device_token", token);
            String url = ApiUrls.build("/v1/ws/device");
            DeviceSocket next = new DeviceSocket(this.client, url, payload, this.clock, new PairingDialog(11, this));
            next.connect();
            this.socket = next;
         }
      } catch (Throwable thrown) {
         // Rethrows any Throwable unchanged, checked ones included.
         throw sneakyThrow(thrown);
      }
   }

   public final boolean forwardEvent(String event, JSONObject payload) {
      boolean forwarded;
      // Sends only while the published state is ConnectionOnline. During Connecting or Retrying,
      // or when send returns false, the result is false.
      if (ConnectionOnline.INSTANCE.equals(this.mutableState.getValue())) {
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
      // Clearing the token first means any connect reached afterwards returns without opening a
      // socket.
      this.deviceToken = null;
      this.cancelJobs();
      Job job = this.reconnectJob;
      if (job != null) {
         job.cancel(null);
      }

      DeviceSocket current = this.socket;
      if (current != null) {
         current.close();
      }

      this.socket = null;
      // After a disconnect, the published state is ConnectionConnecting again.
      this.mutableState.setValue(ConnectionConnecting.INSTANCE);
   }

   /**
    * A close or failure of the current socket: 4409 means another TV session took over (Replaced,
    * until a manual reconnect), 4401 that the token is revoked (back to pairing); anything else
    * publishes Retrying and reconnects after the backoff, counting the attempt.
    */
   public final void onSocketClosed(DeviceSocket closed, int code) {
      // Closes reported by a replaced or already cleared socket are ignored, so a stale callback
      // cannot trigger a second reconnect.
      if (closed == null || closed != this.socket) {
         return;
      }
      this.cancelJobs();
      this.socket = null;
      if (code == 4409) {
         this.mutableState.setValue(ConnectionReplaced.INSTANCE);
         return;
      }
      if (code == 4401) {
         this.container.resetToPairing(ErrorReason.CREDENTIAL_REVOKED);
         return;
      }
      // Uses the count before incrementing it: the first failure asks Backoff for attempt 0 and
      // leaves the count at 1.
      long delay = Backoff.delay(this.attemptCount++);
      // The Retrying state carries the elapsedRealtime deadline for the next attempt.
      this.mutableState.setValue(new ConnectionRetrying(SystemClock.elapsedRealtime() + delay));
      this.reconnectJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            (scope, continuation) -> kotlinx.coroutines.DelayKt.delay(delay, continuation));
      this.reconnectJob.invokeOnCompletion(cause -> {
         // A null cause means the delay finished normally. A job cancelled by connect or
         // disconnect completes with a cause and does not reconnect.
         if (cause == null) {
            this.connect();
         }
         return kotlin.Unit.INSTANCE;
      });
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
