package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvalin.activities.DynamicSideMenuWebView;
import obvalin.agent.sdk.R;
import obvalin.model.DynamicMenuOptions;
import obvalin.utility.Transition;

/**
 * One side-menu row. It inflates the row once and opens the bound option's URL in a web view when
 * the row is tapped. Calling bind again replaces the data and returns the same view.
 */
public class DynamicSideMenuView implements View.OnClickListener {

    private final View itemView;
    private TextView labelView;
    private LinearLayout optionsContainer;
    private Activity activity;
    private DynamicMenuOptions dynamicMenuOptions;

    /**
     * Creates a new instance of this class and inflates the row layout for it.
     *
     * @param activity The activity reference, so that view can be inflated.
     */
    public DynamicSideMenuView(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller has to add the returned view to its own
        // container.
        itemView = inflater.inflate(R.layout.tkn_side_menu_item, null);
        labelView = itemView.findViewById(R.id.tvLabel);
        optionsContainer = itemView.findViewById(R.id.llDynamicMenuOptions);
    }

    private void openWebView() {
        Bundle bundle = new Bundle();
        bundle.putString("url_webview",dynamicMenuOptions.getUrl());
        bundle.putString("header_webview",dynamicMenuOptions.getTitle());
        // 539 is the request code that comes back to this activity with the web view's result.
        Transition.transitForResult(activity, DynamicSideMenuWebView.class, 539, bundle);
    }

    /**
     * Binds the data with the views, so that it can be shown on screen.
     *
     * @param dynamicMenuOptions The data to bind.
     * @return The populated view, ready to display.
     */
    public View bind(DynamicMenuOptions dynamicMenuOptions) {
        this.dynamicMenuOptions = dynamicMenuOptions;
        labelView.setText(dynamicMenuOptions.getTitle());
        // Only the options container gets the listener, and onClick also checks its id, so taps
        // elsewhere on the row do nothing.
        optionsContainer.setOnClickListener(this);
        return itemView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llDynamicMenuOptions) {
            openWebView();
        }
    }
}
