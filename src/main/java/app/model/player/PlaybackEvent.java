package app.model.player;

import org.json.JSONObject;

public final class PlaybackEvent {
    public final String id;

    public final String action;
    public final Long expiresAt;

    public final JSONObject payload;

    /**
     * The constructor takes payload before expiresAt, which is the reverse of the field
     * declaration order.
     */
    public PlaybackEvent(String id, String action, JSONObject payload, Long expiresAt) {
        this.id = id;
        this.action = action;
        this.payload = payload;
        this.expiresAt = expiresAt;
    }
}
