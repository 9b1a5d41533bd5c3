// Stand-in for the media3 registry HomePresenter wraps lazily; a null one stands for the empty one.
package collect;

public final class Registry {
   public static final Lazy EMPTY_LAZY = Lazy.of(new Registry());
}
