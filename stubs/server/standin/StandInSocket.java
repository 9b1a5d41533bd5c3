// Stand-in for the TeleRemote server: the server end of the pairing and device WebSockets.
package standin;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONException;
import org.json.JSONObject;

/** One accepted socket: records every frame; the first must be "auth", which the server checks. */
final class StandInSocket extends WebSocketListener {
   private final ServerStandIn server;
   private final boolean device;
   private boolean authenticated; // frames of one socket arrive on one reader thread

   StandInSocket(ServerStandIn server, boolean device) {
      this.server = server;
      this.device = device;
   }

   @Override
   public void onMessage(WebSocket socket, String text) {
      String type;
      JSONObject payload;
      try {
         JSONObject frame = new JSONObject(text);
         type = frame.getString("type");
         JSONObject body = frame.optJSONObject("payload");
         payload = body == null ? new JSONObject() : body;
      } catch (JSONException e) {
         type = "";
         payload = new JSONObject();
      }
      server.record(type, payload);
      if (authenticated) return;
      authenticated = true;
      if (!type.equals("auth")) {
         socket.close(device ? ServerStandIn.CLOSE_REVOKED : ServerStandIn.CLOSE_PAIRING_REJECTED, "auth expected");
      } else if (device) {
         server.authDevice(socket, payload);
      } else {
         server.authPairing(socket, payload);
      }
   }

   @Override
   public void onClosing(WebSocket socket, int code, String reason) {
      socket.close(1000, null);
      server.socketClosed(socket);
   }

   @Override
   public void onClosed(WebSocket socket, int code, String reason) {
      server.socketClosed(socket);
   }

   @Override
   public void onFailure(WebSocket socket, Throwable error, Response response) {
      server.socketClosed(socket);
   }
}
