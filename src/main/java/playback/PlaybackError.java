package playback;

/** A player error as reported to the server: a short code and a readable message. */
public final class PlaybackError {
    public final String code;
    public final String message;

    public PlaybackError(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
