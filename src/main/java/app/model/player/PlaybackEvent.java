package app.model.player;

import org.json.JSONObject;

public final class PlaybackEvent {
    public final String type;

    public final String deviceId;
    public final Long timestampMs;

    public final JSONObject payload;

    /**
     * The constructor takes payload before timestampMs, which is the reverse of the field
     * declaration order.
     */
    public PlaybackEvent(String type, String deviceId, JSONObject payload, Long timestampMs) {
        this.type = type;
        this.deviceId = deviceId;
        this.payload = payload;
        this.timestampMs = timestampMs;
    }
}
