// Stand-in for media3's legacy Subtitle: the outputs of one decoded packet.
package subtitle;

import java.util.List;

public final class SubtitleInputBuffer {
   public final List<SubtitleOutput> outputs;

   public SubtitleInputBuffer(List<SubtitleOutput> outputs) {
      this.outputs = outputs;
   }
}
