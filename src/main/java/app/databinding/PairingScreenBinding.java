/*
 * Holds the pairing layout's views, each found once by id when the binding is built.
 * ActivityCollector writes the code and device name into them and shows or hides them as the
 * pairing state changes.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.teleremote.ir.R;

/** The views of layout/screen_pairing. */
public final class PairingScreenBinding {
    public final View root;
    public final TextView versionText;
    public final TextView gradientView;
    public final ProgressBar progressBar;
    /**
     * The expiry text and progress bar are shown and hidden together with the code and the QR
     * image, only while a countdown is live.
     */
    public final TextView expiresText;
    public final TextView statusText;
    public final TextView codeText;
    public final TextView deviceNameText;
    public final View statusIndicator;
    public final ImageView qrImage;

    /**
     * Each lookup searches the root's subtree. A missing id leaves a null field.
     */
    public PairingScreenBinding(View root) {
        this.root = root;
        versionText = root.findViewById(R.id.version_text);
        gradientView = root.findViewById(R.id.gradient_view);
        progressBar = root.findViewById(R.id.progress_bar);
        expiresText = root.findViewById(R.id.expires_text);
        statusText = root.findViewById(R.id.status_text);
        codeText = root.findViewById(R.id.code_text);
        deviceNameText = root.findViewById(R.id.device_name_text);
        statusIndicator = root.findViewById(R.id.status_indicator);
        qrImage = root.findViewById(R.id.qr_image);
    }
}
