package app.model.player;

public final class ItemSelection {

    /**
     * NONE has no item and no label, yet still counts as focused.
     */
    public static final ItemSelection NONE = new ItemSelection(null,null,true);

    public final String itemId;
    public final String label;
    public final boolean focused;

    public ItemSelection(String itemId, String label, boolean focused) {
        this.itemId = itemId;
        this.label = label;
        this.focused = focused;
    }



}
