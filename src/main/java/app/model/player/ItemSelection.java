package app.model.player;

public final class ItemSelection {

    /**
     * NONE has no code and no message, and counts as a success.
     */
    public static final ItemSelection NONE = new ItemSelection(null,null,true);

    public final String code;
    public final String message;
    public final boolean success;

    public ItemSelection(String code, String message, boolean success) {
        this.code = code;
        this.message = message;
        this.success = success;
    }



}
