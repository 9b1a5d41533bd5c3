// Stand-in for media3's Util.inflate and Util.constrainValue.
package media;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class BufferUtil {
   /** Inflates input's remaining bytes into output; false (output untouched) when they are not one whole zlib stream. */
   public static boolean inflate(ParsableBuffer input, ParsableBuffer output, Inflater inflater) {
      if (input.bytesLeft() <= 0) {
         return false;
      }
      byte[] inflated = Arrays.copyOf(output.data, Math.max(output.data.length, input.bytesLeft() * 2));
      // A null inflater throws here; media3 creates a new one instead.
      inflater.setInput(input.data, input.position, input.bytesLeft());
      try {
         int length = 0;
         while (true) {
            length += inflater.inflate(inflated, length, inflated.length - length);
            if (inflater.finished()) {
               output.setData(inflated, length);
               return true;
            }
            if (inflater.needsDictionary() || inflater.needsInput()) {
               return false;
            }
            if (length == inflated.length) {
               inflated = Arrays.copyOf(inflated, inflated.length * 2);
            }
         }
      } catch (DataFormatException e) {
         return false;
      } finally {
         inflater.reset();
      }
   }

   public static int clamp(int value, int min, int max) {
      return Math.max(min, Math.min(value, max));
   }
}
