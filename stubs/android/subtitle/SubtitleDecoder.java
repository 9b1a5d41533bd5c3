// Stand-in for media3's SubtitleParser: turns subtitle packets into cue outputs.
package subtitle;

import media.OutputCallback;

public interface SubtitleDecoder {
   void decode(byte[] data, int offset, int length, SubtitleInputOptions options, OutputCallback output);

   SubtitleInputBuffer createInputBuffer(byte[] data, int offset, int length);

   void reset();

   int getTrackType();
}
