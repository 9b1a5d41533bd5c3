/*
 * Holds one reference per view of the home layout. Each view is looked up once by id in the
 * constructor, so later code reads fields instead of searching the tree again. ActivityCollector
 * fills the empty text, device name and list through these fields.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.teleremote.ir.R;

/** The views of layout/screen_home. */
public final class HomeScreenBinding {
    public final View root;
    public final RecyclerView recyclerView;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final View readyContent;
    public final View replacedActions;
    public final View statusIndicator;
    public final TextView statusMessage;
    public final TextView statusText;
    public final TextView deviceNameText;
    public final TextView emptyText;

    /**
     * The root must be the inflated home view, because each lookup searches only its subtree. An
     * id the layout lacks leaves that field null.
     */
    public HomeScreenBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
        primaryButton = root.findViewById(R.id.primary_button);
        secondaryButton = root.findViewById(R.id.secondary_button);
        readyContent = root.findViewById(R.id.ready_content);
        replacedActions = root.findViewById(R.id.replaced_actions);
        statusIndicator = root.findViewById(R.id.status_indicator);
        statusMessage = root.findViewById(R.id.status_message);
        statusText = root.findViewById(R.id.status_text);
        deviceNameText = root.findViewById(R.id.device_name_text);
        emptyText = root.findViewById(R.id.empty_text);
    }
}
