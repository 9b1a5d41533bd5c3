// Stand-in for media3's audio event dispatcher: the handler it posts on and the player it reports to.
package audio;

import android.os.Handler;

import app.core.PlayerRef;

public final class SessionHolder {
   public Handler handler;
   public PlayerRef listener;
}
