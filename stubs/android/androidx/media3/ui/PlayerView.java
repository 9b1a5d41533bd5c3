// Stand-in for androidx.media3.ui.PlayerView: the view a player shows in; it draws the image it is given.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.media3.common.Player;

public class PlayerView extends FrameLayout {
    private final ImageView imageView;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The stand-in player shows no video, so the view keeps nothing of it. */
    public void setPlayer(Player player) {
    }

    /** Shows an image the player output in this view (TaskRunner case 3 posts it here). */
    public static void setArtworkBitmap(PlayerView playerView, Bitmap bitmap) {
        playerView.imageView.setImageBitmap(bitmap);
    }
}
