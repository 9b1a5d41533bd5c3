// Stand-in for media3's load holder: the callback its finished loads go to.
package stream;

import support.PostHolder;

public final class SourceHolder {
   public PostHolder callback;
}
