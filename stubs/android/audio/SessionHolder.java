// Stand-in for media3's audio event dispatcher: the handler it posts on and the player it reports to.
package audio;

import android.os.Handler;

import app.core.PlayerRef;

public final class SessionHolder {
   public final Handler handler;
   public final PlayerRef listener;

   public SessionHolder(Handler handler, PlayerRef listener) {
      this.handler = handler;
      this.listener = listener;
   }
}
