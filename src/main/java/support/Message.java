package support;

import org.json.JSONObject;

/** One frame read from a socket: its type and its payload. */
public final class Message {
   public final String type;
   public final JSONObject body;

   public Message(String type, JSONObject body) {
      this.type = type;
      this.body = body;
   }
}
