// Stand-in for media3's Supplier: gives one value.
package util;

public interface Provider {
   Object get();
}
