// Stand-in for media3's callback wrapper: the object a posted callback acts on.
package support;

public final class PostHolder {
   public Object target;
}
