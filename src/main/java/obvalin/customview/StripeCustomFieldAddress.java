/*
 * Puts a set of Stripe address inputs under one label. bindFields clears the container, sets the
 * label and adds one StripeCustomFieldAddressField row per field, in list order. Each row reports
 * its own edits to the activity, so the activity must implement OnStripListener.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.kycdetails.StripeCustomField;

public class StripeCustomFieldAddress {
    private Activity activity;
    private View view;
    private TextView label;
    private LinearLayout fieldsContainer;
    private ArrayList<StripeCustomField> fields;

    public StripeCustomFieldAddress(Activity activity) {
        this.activity = activity;
        this.view = LayoutInflater.from(activity).inflate(R.layout.custom_tkn_field_stripe_address, null);
        this.label = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        this.fieldsContainer = (LinearLayout) view.findViewById(R.id.llStripeAddressFields);
    }

    public View bindFields(String label, ArrayList<StripeCustomField> fields) {
        // Clearing first lets the same instance be bound again without duplicate rows; an empty
        // list leaves only the label.
        this.fieldsContainer.removeAllViews();
        this.label.setText(label);
        this.fields = fields;
        for (StripeCustomField field : fields) {
            View fieldView = new StripeCustomFieldAddressField(this.activity).bindField(field);
            this.fieldsContainer.addView(fieldView);
        }
        return this.view;
    }
}
