// Stand-in for the TeleRemote server: answers the app's REST calls and both WebSockets on a local MockWebServer.
package standin;

/*
 * Protocol decisions:
 * - Base URL "http://127.0.0.1:PORT" (baseUrl()), given to the app as System property "teleremote.server".
 * - WebSocket frames are JSON text {"type": "<type>", "payload": {...}}. The TV's first frame is
 *   {"type": "auth", "payload": ...}: pairing {session_id, session_secret}, device {device_token}.
 * - Close codes: 4411 pairing rejected, 4409 device replaced, 4401 device token revoked, 1000 normal.
 * - REST errors: {"error": {"code", "message"}} with an optional Retry-After header; device calls carry
 *   "Authorization: Bearer <device_token>".
 * - Times are ISO-8601 UTC in whole seconds, e.g. "2025-01-01T12:00:00Z".
 */

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.WebSocket;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerStandIn {
   public static final int CLOSE_PAIRING_REJECTED = 4411;
   public static final int CLOSE_REPLACED = 4409;
   public static final int CLOSE_REVOKED = 4401;

   /** A pairing session as created for the app's POST /v1/pairing-sessions. */
   public static final class Session {
      public final String id;
      public final String code;
      public final String secret;
      public final String expiresAt;
      public final long expiresAtMillis;
      public final String qrPayload;
      /** The body the app sent. */
      public final JSONObject request;
      volatile boolean cancelled;
      WebSocket socket; // authenticated pairing socket, null when none is open

      Session(String id, String code, String secret, long expiresAtMillis, String qrPayload, JSONObject request) {
         this.id = id;
         this.code = code;
         this.secret = secret;
         this.expiresAtMillis = expiresAtMillis / 1000 * 1000; // whole seconds, as expiresAt says
         this.expiresAt = Instant.ofEpochMilli(this.expiresAtMillis).toString();
         this.qrPayload = qrPayload;
         this.request = request;
      }
   }

   /** A paired device; a rotation makes a new Device with the same id. */
   public static final class Device {
      public final String id;
      public final String token;
      public final long credentialVersion;
      public final String name;

      Device(String id, String token, long credentialVersion, String name) {
         this.id = id;
         this.token = token;
         this.credentialVersion = credentialVersion;
         this.name = name;
      }
   }

   private final MockWebServer server = new MockWebServer();
   private final SecureRandom random = new SecureRandom();
   private final List<Session> sessions = new ArrayList<>();
   private final Map<String, Device> devices = new HashMap<>(); // by id
   private final Map<String, String> tokens = new HashMap<>(); // valid token -> device id
   private final Map<String, byte[]> files = new HashMap<>();
   private final Map<String, Deque<MockResponse>> errors = new HashMap<>();
   private final Map<String, List<RecordedRequest>> requests = new HashMap<>();
   private final List<String> messageTypes = new ArrayList<>();
   private final List<JSONObject> messagePayloads = new ArrayList<>();
   private final Map<String, Integer> awaited = new HashMap<>();
   private long pairingTtlMillis = 10 * 60 * 1000L;
   private long heartbeatSecs = 30L;
   private long offlineTimeoutSecs = 90L;
   private Device latestDevice;
   private WebSocket deviceSocket; // latest authenticated device socket

   public ServerStandIn() {
      server.setDispatcher(new Dispatcher() {
         @Override
         public MockResponse dispatch(RecordedRequest request) {
            return route(request);
         }
      });
   }

   public void start() throws IOException {
      server.start(InetAddress.getByName("127.0.0.1"), 0);
   }

   public void shutdown() throws IOException {
      List<WebSocket> open = new ArrayList<>();
      synchronized (this) {
         for (Session session : sessions) {
            if (session.socket != null) open.add(session.socket);
         }
         if (deviceSocket != null) open.add(deviceSocket);
      }
      for (WebSocket socket : open) socket.close(1001, "shutdown");
      server.shutdown();
   }

   /** "http://127.0.0.1:PORT", for System property teleremote.server. */
   public String baseUrl() {
      return "http://127.0.0.1:" + server.getPort();
   }

   // ---- settings and caller-provided content ----

   public synchronized void setPairingTtl(long millis) {
      pairingTtlMillis = millis;
   }

   /** Values sent in the device socket's auth.ok. */
   public synchronized void setHeartbeat(long heartbeatIntervalSecs, long offlineTimeoutSecs) {
      this.heartbeatSecs = heartbeatIntervalSecs;
      this.offlineTimeoutSecs = offlineTimeoutSecs;
   }

   /** Body served for GET path: /v1/subtitles/... with a device Bearer token, any other path without. */
   public synchronized void putFile(String path, byte[] body) {
      files.put(path, body);
   }

   /**
    * The next request to path (query ignored) gets this error instead of its answer, once. code, message
    * and retryAfter may be null (left out).
    */
   public synchronized void queueError(String path, int status, String code, String message, String retryAfter) {
      MockResponse response = json(status, obj("error", obj("code", code, "message", message)));
      if (retryAfter != null) response.setHeader("Retry-After", retryAfter);
      errors.computeIfAbsent(path, p -> new ArrayDeque<>()).add(response);
   }

   // ---- what the app did ----

   /** The latest pairing session, or null. */
   public synchronized Session latestSession() {
      return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
   }

   /** Waits until the latest session has an authenticated pairing socket; returns it, or null on timeout. */
   public synchronized Session awaitPairingConnected(long timeoutMs) throws InterruptedException {
      long end = System.currentTimeMillis() + timeoutMs;
      while (true) {
         Session session = latestSession();
         if (session != null && session.socket != null) return session;
         if (!waitUntil(end)) return null;
      }
   }

   /** The latest paired device that is still known, or null. */
   public synchronized Device device() {
      return latestDevice;
   }

   /** Requests made to path (query ignored), in order. */
   public synchronized List<RecordedRequest> requests(String path) {
      return new ArrayList<>(requests.getOrDefault(path, new ArrayList<>()));
   }

   /** Payloads of every frame of this type, in order. */
   public synchronized List<JSONObject> messages(String type) {
      List<JSONObject> result = new ArrayList<>();
      for (int i = 0; i < messageTypes.size(); i++) {
         if (messageTypes.get(i).equals(type)) result.add(messagePayloads.get(i));
      }
      return result;
   }

   /**
    * Payload of the next frame of this type not yet returned by awaitMessage (each call moves on by one),
    * or null on timeout.
    */
   public synchronized JSONObject awaitMessage(String type, long timeoutMs) throws InterruptedException {
      long end = System.currentTimeMillis() + timeoutMs;
      int index = awaited.getOrDefault(type, 0);
      while (true) {
         List<JSONObject> seen = messages(type);
         if (seen.size() > index) {
            awaited.put(type, index + 1);
            return seen.get(index);
         }
         if (!waitUntil(end)) return null;
      }
   }

   // ---- pushes to the TV ----

   /** Sends pairing.completed on the latest session's open pairing socket (waits up to 10 s for one). */
   public Device completePairing() throws InterruptedException {
      Session session = awaitPairingConnected(10_000L);
      if (session == null) throw new IllegalStateException("no open pairing socket");
      synchronized (this) {
         if (session.socket == null) throw new IllegalStateException("pairing socket closed");
         Device device = new Device(token("dev_"), token("tok_"), 1L, session.request.optString("device_name", null));
         devices.put(device.id, device);
         tokens.put(device.token, device.id);
         latestDevice = device;
         send(session.socket, "pairing.completed", credential(device));
         return device;
      }
   }

   /** Sends playlist.snapshot (snapshot) or playlist.updated with the playlist body as payload. */
   public void pushPlaylist(boolean snapshot, JSONObject playlist) {
      send(requireDeviceSocket(), snapshot ? "playlist.snapshot" : "playlist.updated", playlist);
   }

   /** Sends player.command {command_id, action, data, expires_at}; null data / expiresAt are left out. */
   public void sendCommand(String commandId, String action, JSONObject data, String expiresAt) {
      send(requireDeviceSocket(), "player.command",
            obj("command_id", commandId, "action", action, "data", data, "expires_at", expiresAt));
   }

   /** New token with version + 1 for the latest device, sent as device.credential.rotated; the old token stays valid. */
   public Device rotateCredential() {
      Device device;
      synchronized (this) {
         Device old = requireDevice();
         device = new Device(old.id, token("tok_"), old.credentialVersion + 1, old.name);
         devices.put(device.id, device);
         tokens.put(device.token, device.id);
         latestDevice = device;
      }
      send(requireDeviceSocket(), "device.credential.rotated", credential(device));
      return device;
   }

   /** Sends device.unpair {reason} and forgets the latest device. */
   public void unpair(String reason) {
      WebSocket socket = requireDeviceSocket();
      synchronized (this) {
         forget(requireDevice().id);
      }
      send(socket, "device.unpair", obj("reason", reason));
   }

   /** Closes the device socket with code (CLOSE_REPLACED, CLOSE_REVOKED, 1000); CLOSE_REVOKED also forgets the device. */
   public void closeDevice(int code, String reason) {
      WebSocket socket;
      synchronized (this) {
         socket = requireDeviceSocket();
         deviceSocket = null;
         if (code == CLOSE_REVOKED && latestDevice != null) forget(latestDevice.id);
      }
      socket.close(code, reason);
   }

   // ---- socket side (called by StandInSocket) ----

   synchronized void record(String type, JSONObject payload) {
      messageTypes.add(type);
      messagePayloads.add(payload);
      notifyAll();
   }

   /** Pairing auth: the session must exist, match its secret, and be neither cancelled nor expired. */
   synchronized void authPairing(WebSocket socket, JSONObject auth) {
      for (Session session : sessions) {
         if (session.id.equals(auth.optString("session_id")) && session.secret.equals(auth.optString("session_secret"))
               && !session.cancelled && System.currentTimeMillis() < session.expiresAtMillis) {
            send(socket, "auth.ok", obj("expires_at", session.expiresAt));
            session.socket = socket;
            notifyAll();
            return;
         }
      }
      socket.close(CLOSE_PAIRING_REJECTED, "pairing rejected");
   }

   /** Device auth: the token must be valid; the socket becomes the current device socket. */
   synchronized void authDevice(WebSocket socket, JSONObject auth) {
      if (!tokens.containsKey(auth.optString("device_token"))) {
         socket.close(CLOSE_REVOKED, "invalid device token");
         return;
      }
      send(socket, "auth.ok", obj("heartbeat_interval_secs", heartbeatSecs, "offline_timeout_secs", offlineTimeoutSecs));
      deviceSocket = socket;
      notifyAll();
   }

   synchronized void socketClosed(WebSocket socket) {
      if (deviceSocket == socket) deviceSocket = null;
      for (Session session : sessions) {
         if (session.socket == socket) session.socket = null;
      }
      notifyAll();
   }

   static void send(WebSocket socket, String type, JSONObject payload) {
      socket.send(obj("type", type, "payload", payload).toString());
   }

   // ---- REST ----

   private synchronized MockResponse route(RecordedRequest request) {
      String path = request.getRequestUrl() == null ? request.getPath() : request.getRequestUrl().encodedPath();
      String method = request.getMethod();
      requests.computeIfAbsent(path, p -> new ArrayList<>()).add(request);
      notifyAll();
      Deque<MockResponse> queued = errors.get(path);
      if (queued != null && !queued.isEmpty()) return queued.poll();
      JSONObject body;
      try {
         String text = request.getBody().clone().readUtf8();
         body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
      } catch (JSONException e) {
         return error(400, "bad_request", "malformed JSON body");
      }
      if ("POST".equals(method) && path.equals("/v1/pairing-sessions")) return createSession(body);
      if ("POST".equals(method) && path.equals("/v1/pairing-sessions/cancel")) return cancelSession(body);
      if ("GET".equals(method) && path.equals("/v1/ws/pairing")) {
         return new MockResponse().withWebSocketUpgrade(new StandInSocket(this, false));
      }
      if ("GET".equals(method) && path.equals("/v1/ws/device")) {
         return new MockResponse().withWebSocketUpgrade(new StandInSocket(this, true));
      }
      String token = bearer(request);
      if ((path.startsWith("/v1/device") || path.startsWith("/v1/subtitles/")) && !tokens.containsKey(token)) {
         return error(401, "unauthorized", "invalid device token");
      }
      if ("GET".equals(method) && path.equals("/v1/device")) {
         return json(200, obj("name", devices.get(tokens.get(token)).name));
      }
      if ("POST".equals(method) && path.equals("/v1/device/unpair")) {
         forget(tokens.get(token));
         return new MockResponse().setResponseCode(204);
      }
      byte[] file = files.get(path);
      if ("GET".equals(method) && file != null) return new MockResponse().setBody(new Buffer().write(file));
      return error(404, "not_found", "no such resource");
   }

   private MockResponse createSession(JSONObject body) {
      String code = String.format("%06d", random.nextInt(1_000_000));
      Session session = new Session(token("ps_"), code, token("sec_"), System.currentTimeMillis() + pairingTtlMillis,
            baseUrl() + "/pair?code=" + code, body);
      sessions.add(session);
      return json(201, obj("session_id", session.id, "pairing_code", session.code, "session_secret", session.secret,
            "expires_at", session.expiresAt, "qr_payload", session.qrPayload));
   }

   private MockResponse cancelSession(JSONObject body) {
      for (Session session : sessions) {
         if (session.id.equals(body.optString("session_id")) && session.secret.equals(body.optString("session_secret"))) {
            session.cancelled = true;
            return new MockResponse().setResponseCode(204);
         }
      }
      return error(404, "not_found", "no such pairing session");
   }

   // ---- helpers ----

   private void forget(String deviceId) {
      devices.remove(deviceId);
      tokens.values().removeIf(deviceId::equals);
      if (latestDevice != null && latestDevice.id.equals(deviceId)) latestDevice = null;
   }

   private Device requireDevice() {
      if (latestDevice == null) throw new IllegalStateException("no paired device");
      return latestDevice;
   }

   private synchronized WebSocket requireDeviceSocket() {
      if (deviceSocket == null) throw new IllegalStateException("no open device socket");
      return deviceSocket;
   }

   private boolean waitUntil(long end) throws InterruptedException {
      long left = end - System.currentTimeMillis();
      if (left <= 0) return false;
      wait(left);
      return true;
   }

   private String token(String prefix) {
      byte[] bytes = new byte[16];
      random.nextBytes(bytes);
      StringBuilder text = new StringBuilder(prefix);
      for (byte b : bytes) text.append(String.format("%02x", b));
      return text.toString();
   }

   private static JSONObject credential(Device device) {
      return obj("device_id", device.id, "device_token", device.token, "credential_version", device.credentialVersion);
   }

   private static String bearer(RecordedRequest request) {
      String header = request.getHeader("Authorization");
      return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
   }

   /** JSON object from key, value pairs; null values are left out. */
   private static JSONObject obj(Object... pairs) {
      JSONObject object = new JSONObject();
      try {
         for (int i = 0; i < pairs.length; i += 2) object.put((String) pairs[i], pairs[i + 1]);
      } catch (JSONException e) {
         throw new IllegalArgumentException(e);
      }
      return object;
   }

   private static MockResponse json(int status, JSONObject body) {
      return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(body.toString());
   }

   private static MockResponse error(int status, String code, String message) {
      return json(status, obj("error", obj("code", code, "message", message)));
   }
}
