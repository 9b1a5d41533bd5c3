package app.ui;

/** Maps {@link Screen} constants to switch case labels. */
public abstract class Screens {
    /**
     * Each index is a Screen ordinal and each value a case label. Ordinals not listed stay 0
     * and match no case.
     */
    public static final int[] caseOfScreen;

    static {
        int[] mapping = new int[Screen.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        caseOfScreen = mapping;
    }
}
