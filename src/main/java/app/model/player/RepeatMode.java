package app.model.player;

/**
 * The playlist's repeat setting: OFF, ONE (the player repeats the item) or ALL (the order wraps).
 */
public enum RepeatMode {
    OFF,
    ONE,
    ALL;

    /** "off", "one" or "all" as the server writes them; anything else gives null. */
    public static RepeatMode parse(String value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case "off":
                return OFF;
            case "one":
                return ONE;
            case "all":
                return ALL;
            default:
                return null;
        }
    }
}
