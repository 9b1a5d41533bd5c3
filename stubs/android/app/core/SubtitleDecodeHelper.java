// Stand-in for helpers R8 moved out of the app's classes: the subtitle decoder's whole-packet decode.
package app.core;

import java.util.ArrayList;
import java.util.List;

import subtitle.SubtitleDecoder;
import subtitle.SubtitleInputBuffer;
import subtitle.SubtitleInputOptions;
import subtitle.SubtitleOutput;

public final class SubtitleDecodeHelper {
   /** Decodes data[0, length) and keeps every output the decoder gives. */
   public static SubtitleInputBuffer createInputBuffer0(SubtitleDecoder decoder, byte[] data, int length) {
      List<SubtitleOutput> outputs = new ArrayList<>();
      decoder.decode(data, 0, length, new SubtitleInputOptions(), output -> outputs.add((SubtitleOutput)output));
      return new SubtitleInputBuffer(outputs);
   }
}
