// Stand-in for media3's video surface holder: the current texture and surface and the players that use them.
package video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

import app.core.PlayerRef;

public final class SurfaceHolder {
   public SurfaceTexture surfaceTexture;
   public Surface surface;
   public final CopyOnWriteArrayList<PlayerRef> listeners = new CopyOnWriteArrayList<>();
}
