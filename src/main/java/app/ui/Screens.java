package app.ui;

/** Maps {@link ScreenMode} constants to switch case labels. */
public abstract class Screens {
    /**
     * Each index is a ScreenMode ordinal and each value a case label. Ordinals not listed stay 0
     * and match no case.
     */
    public static final int[] $SwitchMap$app$ui$ScreenMode;

    static {
        int[] mapping = new int[ScreenMode.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ui$ScreenMode = mapping;
    }
}
