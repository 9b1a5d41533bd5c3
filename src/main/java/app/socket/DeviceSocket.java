package app.socket;

import android.os.Handler;
import android.os.Looper;

import app.core.TaskRunner;
import app.net.ConnectionTracker;

import device.PairingDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import support.Message;

/**
 * One WebSocket to the server. It authenticates with its authPayload once open; each frame
 * {"type", "payload"} is posted to the main thread as TaskRunner 12, and a close or failure reaches
 * the callback there once. Nothing is delivered after close(). The clock its callers pass goes unused
 * here.
 */
public final class DeviceSocket extends WebSocketListener {
   public final OkHttpClient client;
   public final String url;
   public final JSONObject authPayload;
   public final PairingDialog callback;
   public final Handler handler = new Handler(Looper.getMainLooper());
   public volatile boolean closed;
   public WebSocket webSocket;

   public DeviceSocket(OkHttpClient client, String url, JSONObject authPayload, ConnectionTracker clock, PairingDialog callback) {
      this.client = client;
      this.url = url;
      this.authPayload = authPayload;
      this.callback = callback;
   }

   public final void connect() {
      this.webSocket = this.client.newWebSocket(new Request.Builder().url(this.url).build(), this);
   }

   public final void close() {
      this.closed = true;
      WebSocket current = this.webSocket;
      if (current != null) {
         current.close(1000, null);
      }
   }

   /** Returns whether the frame was queued for sending. */
   public final boolean send(String type, JSONObject body) {
      WebSocket current = this.webSocket;
      if (this.closed || current == null) {
         return false;
      }
      try {
         return current.send(new JSONObject().put("type", type).put("payload", body).toString());
      } catch (JSONException e) {
         return false;
      }
   }

   @Override
   public void onOpen(WebSocket webSocket, Response response) {
      try {
         webSocket.send(new JSONObject().put("type", "auth").put("payload", this.authPayload).toString());
      } catch (JSONException e) {
         webSocket.cancel();
      }
   }

   @Override
   public void onMessage(WebSocket webSocket, String text) {
      try {
         JSONObject frame = new JSONObject(text);
         JSONObject body = frame.optJSONObject("payload");
         Message message = new Message(frame.getString("type"), body == null ? new JSONObject() : body);
         this.handler.post(new TaskRunner(12, this, message));
      } catch (JSONException e) {
         // A frame that is not a JSON message is ignored.
      }
   }

   @Override
   public void onClosing(WebSocket webSocket, int code, String reason) {
      webSocket.close(code, null);
      this.ended(code);
   }

   @Override
   public void onFailure(WebSocket webSocket, Throwable t, Response response) {
      this.ended(1006);
   }

   private void ended(int code) {
      this.handler.post(() -> {
         if (!this.closed) {
            this.closed = true;
            this.callback.closed(this, code);
         }
      });
   }
}
