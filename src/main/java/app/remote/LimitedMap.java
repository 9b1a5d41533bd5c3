/*
 * Holds String keys with Unit values, which makes it work as a bounded set of recently seen keys.
 * Each lookup and removal override checks the argument's type first, so a key or value of another
 * type gets a miss (false, null or the default) instead of a ClassCastException.
 */
package app.remote;

import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

// Insertion-ordered map that drops its eldest entry once it holds more than 512 entries.
public final class LimitedMap extends LinkedHashMap<String, Unit> {
   @Override
   public final boolean containsKey(Object key) {
      if (!(key instanceof String)) {
         return false;
      }
      return super.containsKey((String) key);
   }

   @Override
   public final boolean containsValue(Object value) {
      if (!(value instanceof Unit)) {
         return false;
      }
      return super.containsValue((Unit) value);
   }

   @Override
   public final Unit get(Object key) {
      if (!(key instanceof String)) {
         return null;
      }
      return super.get((String) key);
   }

   // Values are always the unit instance, so the looked-up value itself is not needed.
   @Override
   public final Unit getOrDefault(Object key, Unit defaultValue) {
      if (!(key instanceof String)) {
         return defaultValue;
      }
      super.getOrDefault((String) key, defaultValue);
      return Unit.INSTANCE;
   }

   @Override
   public final Unit remove(Object key) {
      if (!(key instanceof String)) {
         return null;
      }
      return super.remove((String) key);
   }

   @Override
   public final boolean removeEldestEntry(Map.Entry<String, Unit> eldest) {
      // LinkedHashMap calls this after each insertion: adding a 513th key returns true and evicts
      // the oldest, leaving 512.
      return super.size() > 512;
   }

   @Override
   public final boolean remove(Object key, Object value) {
      // Both arguments must have the map's types before the pair removal runs; otherwise nothing
      // is removed.
      if (!(key instanceof String)) {
         return false;
      }
      if (!(value instanceof Unit)) {
         return false;
      }
      return super.remove((String) key, (Unit) value);
   }
}
