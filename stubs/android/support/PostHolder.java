// Stand-in for media3's callback wrapper: the object a posted callback acts on.
package support;

public final class PostHolder {
   public final Object target;

   public PostHolder(Object target) {
      this.target = target;
   }
}
